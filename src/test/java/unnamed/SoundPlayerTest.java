/*
 * Tests SoundPlayer's queue with Player objects built by Proxy, which record the order of their
 * start calls. A test can hook into getState to deliver an end-of-media event while SoundPlayer is
 * checking a player's state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;

public class SoundPlayerTest
{
	private final Vector<Integer> started = new Vector<Integer>();
	private final Player[] sounds = new Player[4];
	private Runnable beforeNextState;

	@Before
	public void fillPool()
	{
		SoundPlayer.stopAll();
		SoundPlayer.initPlayers(sounds.length);
		for (int i = 0; i < sounds.length; i++)
		{
			sounds[i] = player(i);
			assertEquals(i, SoundPlayer.addPlayer(sounds[i]));
		}
	}

	/**
	 * A player that is started, stopped and asked for its state as a device's would be.
	 */
	private Player player(final int index)
	{
		// Only start, stop, getState and setMediaTime do anything; every other call returns null.
		return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class }, new InvocationHandler()
		{
			int state = Player.PREFETCHED;

			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				if (name.equals("start"))
				{
					state = Player.STARTED;
					started.add(index);
				}
				else if (name.equals("stop"))
					state = Player.PREFETCHED;
				else if (name.equals("getState"))
				{
					int seen = state;
					// The hook is taken once and runs after the state is read but before it is
					// returned, so an event can land between SoundPlayer's check and its reaction.
					Runnable hook = beforeNextState;
					beforeNextState = null;
					if (hook != null)
						hook.run();
					return seen;
				}
				else if (name.equals("setMediaTime"))
					return 0L;
				return null;
			}
		});
	}

	private static void end(Player player) throws Exception
	{
		player.stop();
		// The event goes to a freshly made SoundPlayer, so the tests rely on end-of-media handling
		// that does not depend on which instance receives it.
		new SoundPlayer().playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
	}

	@Test
	public void aSoundPlayedDuringAnotherStartsWhenThatOneEnds() throws Exception
	{
		SoundPlayer.play(0, 1, 0);
		SoundPlayer.play(1, 1, 1);
		assertEquals(1, started.size());
		end(sounds[0]);
		assertEquals(1, started.lastElement().intValue());
	}

	@Test
	public void aSoundStartedDirectlyLeavesRoomToQueueTheNext() throws Exception
	{
		SoundPlayer.play(0, 1, 0);
		SoundPlayer.play(1, 1, 5);
		SoundPlayer.stop(0);
		SoundPlayer.play(2, 1, 0);
		SoundPlayer.play(3, 1, 1);
		end(sounds[2]);
		assertEquals(3, started.lastElement().intValue());
	}

	@Test
	public void aSoundEndingWhileTheNextIsQueuedStillStartsIt() throws Exception
	{
		SoundPlayer.play(0, 1, 0);
		final Thread events = new Thread()
		{
			public void run()
			{
				try
				{
					end(sounds[0]);
				}
				catch (Exception e) { }
			}
		};
		beforeNextState = new Runnable()
		{
			public void run()
			{
				events.start();
				try
				{
					// Waits at most 200 ms, so the test goes on even if the end event blocks until
					// play returns.
					events.join(200);
				}
				catch (InterruptedException e) { }
			}
		};
		SoundPlayer.play(1, 1, 1);
		events.join();
		// Sound 0 ended right after it was seen as started, and the queued sound 1 must still have
		// started.
		assertEquals(1, started.lastElement().intValue());
	}
}
