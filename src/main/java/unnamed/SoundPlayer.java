/*
 * Loads AMR and MIDI resources into a fixed-size pool of media players and tracks one current
 * sound plus at most one queued follow-up. `initPlayers` must run first. `play` starts a sound, or
 * queues it while another is STARTED; `playerUpdate`, locked on the same class monitor, starts the
 * queued one when the current sound ends or errors. The import makes Player mean the media type
 * here, shadowing the same-package class.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{
	/**
	 * These are pool indices, with -1 for none; `pendingPlayer` and `pendingPriority` are always
	 * set and cleared together.
	 */
	private static int currentPlayer = -1;
	private static int pendingPlayer = -1;
	private static int pendingPriority = -1;

	private static SoundPlayer listener = new SoundPlayer();
	/**
	 * These apply only to sounds loaded after they are set.
	 */
	private static int amrVolume = 100;
	private static int midiVolume = 100;

	public static Player[] players;
	private static int playerCount = 0;

	public static final void setAmrVolume(int vol)
	{
		amrVolume = vol;
	}

	public static final void setMidiVolume(int vol)
	{
		midiVolume = vol;
	}

	public final void playerUpdate(Player player, String event, Object data)
	{
		synchronized (SoundPlayer.class)
		{
			try
			{
				if (event == PlayerListener.DEVICE_UNAVAILABLE)
					player.stop();
				else if ((event == PlayerListener.END_OF_MEDIA
						|| event == PlayerListener.ERROR)
						&& pendingPlayer != -1)
				{
					Player next = players[pendingPlayer];
					next.setMediaTime(0);
					next.start();
					currentPlayer = pendingPlayer;
					pendingPlayer = -1;
					pendingPriority = -1;
				}
			}
			catch (Throwable t) { }
		}
	}

	public static final void initPlayers(int size)
	{
		players = new Player[size];
	}

	public static final int playAmr(String rsPath)
	{
		Player player = null;
		try
		{
			// If `initPlayers` has not run, players is null, this call throws, and the catch
			// returns -1.
			InputStream stream = players.getClass().getResourceAsStream(rsPath + ".amr");
			player = Manager.createPlayer(stream, "audio/amr");
			player.addPlayerListener(listener);
			player.realize();

			VolumeControl vol;
			// `getControl` returns null when the control is unsupported, so the volume is set only
			// when the control exists.
			if ((vol = (VolumeControl) player.getControl("VolumeControl")) != null)
				vol.setLevel(amrVolume);

			player.prefetch();
			// Returns the slot index, or -1 on any failure or when the pool is full; a player that
			// gets no slot is closed.
			int idx = addPlayer(player);
			if (idx == -1)
				player.close();
			return idx;
		}
		catch (Throwable t)
		{
			if (player != null)
				player.close();
		}
		return -1;
	}

	public static final int playMidi(String rsPath)
	{
		Player player = null;
		try
		{
			InputStream stream = players.getClass().getResourceAsStream(rsPath + ".mid");
			player = Manager.createPlayer(stream, "audio/midi");
			player.addPlayerListener(listener);
			player.realize();

			VolumeControl vol;
			if ((vol = (VolumeControl) player.getControl("VolumeControl")) != null)
				vol.setLevel(midiVolume);

			player.prefetch();
			int idx = addPlayer(player);
			if (idx == -1)
				player.close();
			return idx;
		}
		catch (Throwable t)
		{
			if (player != null)
				player.close();
		}
		return -1;
	}

	public static final synchronized void play(int idx, int loops, int priority)
	{
		if (idx == -1)
			return;

		Player current = (currentPlayer != -1) ? players[currentPlayer] : null;
		Player next = players[idx];

		try
		{
			// while another sound plays, queue this one to start when it ends
			if (current != null && current.getState() == Player.STARTED)
			{
				// Only the first request made while busy is queued: with nothing pending,
				// `pendingPriority` is -1, so any priority of 0 or more wins, and later requests
				// are dropped until it starts. The queued sound starts with the loop count it
				// already has, not this one.
				if (priority > pendingPriority && pendingPlayer == -1)
				{
					pendingPlayer = idx;
					pendingPriority = priority;
				}
			}
			else
			{
				next.setLoopCount(loops);
				next.setMediaTime(0);
				next.start();
				currentPlayer = idx;
				pendingPlayer = -1;
				pendingPriority = -1;
			}
		}
		catch (Throwable t)
		{
			// On failure the indices keep their old values and the caller waits 100 ms.
			try { Thread.sleep(100); } catch (Exception ex) { }
		}
	}

	public static final void playLooped(int idx, int loops)
	{
		// Maximum priority only wins the pending slot; the sound still waits behind one that is
		// playing.
		play(idx, loops, Integer.MAX_VALUE);
	}

	public static final void stop(int idx)
	{
		if (idx == -1)
			return;

		Player player = players[idx];
		try
		{
			if (player.getState() == Player.STARTED)
				player.stop();
		}
		catch (Throwable t) { }
	}

	public static final void stopAll()
	{
		// Pending is cleared before stopping, so a listener event during the loop cannot start it.
		pendingPlayer = -1;
		pendingPriority = -1;
		for (int i = 0; i < playerCount; i++)
			if (players[i] != null)
				stop(i);
		currentPlayer = -1;
	}

	public static final int addPlayer(Player player)
	{
		// Reuses the first null slot below `playerCount` before appending; returns -1 once the
		// array is full.
		for (int i = 0; i < playerCount; i++)
		{
			if (players[i] == null)
			{
				players[i] = player;
				return i;
			}
		}
		if (playerCount >= players.length)
			return -1;
		players[playerCount] = player;
		return playerCount++;
	}
}
