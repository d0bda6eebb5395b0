/*
 * Runs the game's screens and matches. The canvas frame thread calls update, then paint, and key
 * events arrive in keyPressed as keyStates indices. update, paint and keyPressed are synchronized,
 * so key handling and the frame's update and paint never interleave. Player.screen picks the
 * screen. On screen 11, Game.state picks the area: 0 the puzzle list, 1 the field choice, 2 a
 * match and 3 the highscores. In a match, Game.phase steps through ready, aiming, launch delay,
 * motion, result, pause, handover, the cup screens and the side and level choice.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The controller: the screens (Player.screen), the game area (Game.state), the match rules, the
 * phone's play, the cup and the puzzles. It changes the state in Game and Player and has the
 * MenuCanvas draw it.
 */
public final class Engine
{
	/**
	 * These are the same indices as BaseCanvas.keyStates, so they serve both for key events and
	 * for isKeyDown.
	 */
	private static final int FIRE = 12;
	private static final int UP = 13;
	private static final int DOWN = 14;
	private static final int LEFT = 15;
	private static final int RIGHT = 16;
	private static final int LEFT_SOFT = 17;
	private static final int RIGHT_SOFT = 18;
	private static final int CLEAR = 19;

	/**
	 * Given in milliseconds, because aim subtracts the elapsed milliseconds of each frame from
	 * Game.timeLeft.
	 */
	private static final int TURN_TIME = 25000;
	/**
	 * Once this many launches have been played, a match that has not reached WINNING_SCORE is
	 * given to the side that leads.
	 */
	private static final int MAX_LAUNCHES = 10;
	private static final int WINNING_SCORE = 3;
	private static final int NAME_LENGTH = 8;
	/**
	 * Indexed by digit key. A fresh press appends the first character, and repeat presses cycle
	 * through the rest.
	 */
	private static final String[] KEY_LETTERS = { " 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6",
			"PQRS7", "TUV8", "WXYZ9" };

	private final MenuCanvas canvas;
	private final GameMIDlet midlet;
	/**
	 * Handle from SoundPlayer.playMidi, played again by setScreen each time the main menu opens.
	 */
	private final int music;
	/**
	 * update compares this with currentTime to leave the splash after 2000 ms.
	 */
	private long screenStart;
	private long lastUpdate;
	int helpPage;

	private final StringBuffer nameBuffer = new StringBuffer();
	private int lastLetterKey = -1;
	private long lastLetterTime;
	/**
	 * The cup score waiting for a name. Records.insert receives it when the name is confirmed.
	 */
	private int pendingScore;

	/**
	 * Counted by launch and reset by newMatch and playCupMatch, then compared with MAX_LAUNCHES.
	 */
	private int launches;
	private long launchTime;
	/**
	 * The phase that pause replaced with 6. The right softkey on the pause screen puts it back.
	 */
	private int pausedPhase;
	/**
	 * 2 * level in a plain match, or level + the opponent's stars - 1 in the cup. aiShots turns
	 * this into an aim spread of 60 - 12 * strength, so level 2 gives strength 4 and an error of
	 * at most 12 angle units.
	 */
	private int aiStrength;
	/**
	 * A cup team index, 1-15. Team 0 is the player.
	 */
	private int opponentTeam;
	/**
	 * Indexed by globulo 0-5 and kept between turns. Going back to a globulo, or the next launch,
	 * starts from its last aim.
	 */
	private final int[] shotAngle = new int[6];
	private final int[] shotPower = new int[6];
	/**
	 * Set on the key and update side and cleared in paint, so the canvas re-renders these images
	 * only once per change.
	 */
	private boolean previewDirty;
	private boolean teamsDirty;

	public Engine(MenuCanvas canvas, GameMIDlet midlet)
	{
		this.canvas = canvas;
		this.midlet = midlet;
		// The players are set up before playMidi asks for the music.
		SoundPlayer.initPlayers(1);
		music = SoundPlayer.playMidi("/music");
		setScreen(0);
	}

	private final void setScreen(int screen)
	{
		// Every screen change resets the highlighted menu item and the screen timer.
		Player.screen = screen;
		screenStart = canvas.currentTime;
		Game.selectedItem = 0;
		if (screen == 2)
			SoundPlayer.play(music, -1, 0);
	}

	private final String[] texts(String[] keys)
	{
		String[] items = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			items[i] = Texts.get(keys[i]);
		return items;
	}

	public final synchronized void update()
	{
		long now = canvas.currentTime;
		// Clamped to 0-200 ms. A long stall then takes at most 200 ms off the turn timer, and a
		// clock that goes backwards takes nothing.
		int elapsed = (int) Math.max(0, Math.min(now - lastUpdate, 200));
		lastUpdate = now;
		if (Player.screen == 0 && now - screenStart >= 2000)
			setScreen(1);
		// The code below runs only during a match. Menus and the other states change only on keys.
		if (Player.screen != 11 || Game.state != 2)
			return;
		// A match in phases 1-4 goes to the pause screen when the canvas sets dirty. Other phases
		// ignore the flag, but it is still cleared.
		if (canvas.dirty)
		{
			canvas.dirty = false;
			if (Game.phase >= 1 && Game.phase <= 4)
				pause();
		}
		switch (Game.phase)
		{
		case 2:
			aim(elapsed);
			break;
		case 3:
			// A 500 ms gap separates the launch from the first physics step.
			if (now - launchTime >= 500)
				Game.phase = 4;
			break;
		case 4:
			// One board step per frame. Goal 1 is the right goal, so scored receives true when the
			// left side scored.
			Game.board.step();
			if (Game.board.goal != 0)
				scored(Game.board.goal == 1);
			else if (!Game.board.isMoving())
				stopped();
			break;
		default:
			break;
		}
	}

	public final synchronized void paint(Graphics g)
	{
		switch (Player.screen)
		{
		case 0:
			canvas.drawSplash(g, 0);
			break;
		case 1:
			// The second splash is drawn each frame until drawSplash returns true. Then its images
			// are released and the main menu opens.
			if (canvas.drawSplash(g, 2))
			{
				canvas.releaseSplash();
				setScreen(2);
			}
			break;
		case 2:
			canvas.drawTitle(g);
			canvas.drawLogo(g);
			canvas.drawMenuItems(g, 0, texts(new String[] { "menu.play", "menu.puzzles", "menu.highscores", "menu.help", "menu.credits" }), Game.selectedItem);
			canvas.drawBottomBar(g, Texts.get("menu.ok"), Texts.get("menu.quit"));
			break;
		case 3:
			canvas.drawTitle(g);
			canvas.drawTitleText(g, Texts.get("menu.play"));
			canvas.drawMenuItems(g, 1, texts(new String[] { "menu.cup", "menu.match", "menu.two_players" }), Game.selectedItem);
			canvas.drawBottomBar(g, Texts.get("menu.ok"), Texts.get("menu.back"));
			break;
		case 4:
			canvas.drawTitle(g);
			canvas.drawNameEntry(g, nameBuffer);
			canvas.drawBottomBar(g, Texts.get("menu.ok"), Texts.get("softkey.delete"));
			break;
		case 6:
			canvas.drawTitle(g);
			canvas.drawCredits(g);
			canvas.drawBottomBar(g, null, Texts.get("menu.back"));
			break;
		case 8:
			canvas.drawTitle(g);
			canvas.drawHelp(g, helpPage);
			canvas.drawArrows(g, helpPage > 0, helpPage < 3);
			canvas.drawBottomBar(g, null, Texts.get("menu.back"));
			break;
		case 9:
			canvas.drawTitle(g);
			canvas.drawMessage(g, Texts.get("msg.quit_confirm"));
			canvas.drawBottomBar(g, Texts.get("menu.yes"), Texts.get("menu.no"));
			break;
		case 11:
			// Both images are rebuilt here, in paint, only when a match is running and the flags
			// were set since the last frame.
			if (Game.state == 2 && teamsDirty)
			{
				teamsDirty = false;
				canvas.renderTeams();
			}
			if (Game.state == 2 && previewDirty)
			{
				previewDirty = false;
				canvas.renderTeamPreview((byte) 3);
			}
			canvas.paintScreen(g);
			break;
		default:
			break;
		}
	}

	public final synchronized void keyPressed(int key)
	{
		// The left softkey and fire both count as OK on every screen.
		boolean ok = key == LEFT_SOFT || key == FIRE;
		switch (Player.screen)
		{
		case 0:
			// Any key skips the first splash.
			setScreen(1);
			break;
		case 2:
			if (key == UP || key == DOWN)
				Game.selectedItem = (Game.selectedItem + (key == UP ? 4 : 1)) % 5;
			else if (key == RIGHT_SOFT)
				setScreen(9);
			else if (ok)
				openMainItem(Game.selectedItem);
			break;
		case 3:
			if (key == UP || key == DOWN)
				Game.selectedItem = (Game.selectedItem + (key == UP ? 2 : 1)) % 3;
			else if (key == RIGHT_SOFT)
				setScreen(2);
			else if (ok)
			{
				// The menu lists the cup first, then the match against the phone, then two players.
				Game.mode = (Game.selectedItem == 0) ? 1 : (Game.selectedItem == 1) ? 0 : 2;
				Game.state = 1;
				canvas.selectedIndex = 0;
				canvas.resetScroll();
				setScreen(11);
			}
			break;
		case 4:
			nameKey(key);
			break;
		case 6:
			if (key == RIGHT_SOFT)
			{
				canvas.releaseCredits();
				setScreen(2);
			}
			break;
		case 8:
			if (key == LEFT && helpPage > 0)
				helpPage--;
			else if (key == RIGHT && helpPage < 3)
				helpPage++;
			else if (key == RIGHT_SOFT)
			{
				canvas.releaseHelp();
				setScreen(2);
			}
			break;
		case 9:
			if (key == LEFT_SOFT)
				midlet.exit();
			else if (key == RIGHT_SOFT)
				setScreen(2);
			break;
		case 11:
			gameKey(key, ok);
			break;
		default:
			break;
		}
	}

	private final void openMainItem(int item)
	{
		switch (item)
		{
		case 0:
			setScreen(3);
			break;
		case 1:
			loadPuzzles();
			Game.state = 0;
			canvas.selectedIndex = 0;
			canvas.resetScroll();
			setScreen(11);
			break;
		case 2:
			Game.state = 3;
			setScreen(11);
			break;
		case 3:
			canvas.onEnter(8);
			helpPage = 0;
			setScreen(8);
			break;
		default:
			// Item 4, and any other value, opens the credits.
			canvas.loadImages(MenuCanvas.CREDITS_IMAGES);
			setScreen(6);
			break;
		}
	}

	private final void gameKey(int key, boolean ok)
	{
		switch (Game.state)
		{
		case 0:
			if (key == LEFT || key == RIGHT)
				choose(key, Game.puzzles.length / 21);
			else if (ok)
				startPuzzle();
			else if (key == RIGHT_SOFT)
			{
				canvas.releaseFields();
				setScreen(2);
			}
			break;
		case 1:
			if (key == LEFT || key == RIGHT)
				choose(key, 3);
			else if (ok)
			{
				canvas.loadField(canvas.selectedIndex);
				canvas.releaseFields();
				startMatch();
			}
			else if (key == RIGHT_SOFT)
			{
				canvas.releaseFields();
				setScreen(3);
			}
			break;
		case 2:
			matchKey(key, ok);
			break;
		default:
			if (key == RIGHT_SOFT)
			{
				canvas.releaseHighscores();
				Game.state = 0;
				setScreen(2);
			}
			break;
		}
	}

	/**
	 * Left and right go through count choices in canvas.selectedIndex, round at either end.
	 */
	private final void choose(int key, int count)
	{
		// Left adds count - 1, which steps back one modulo count. With count 3 and index 0 that
		// gives 2. The byte cast keeps selectedIndex's type.
		canvas.selectedIndex = (byte) ((canvas.selectedIndex + (key == LEFT ? count - 1 : 1)) % count);
	}

	/**
	 * Letters come from the digit keys, several presses of one key in a second going through its
	 * letters; the right softkey or clear deletes, OK keeps the name and enters the score.
	 */
	private final void nameKey(int key)
	{
		long now = canvas.currentTime;
		// Digit keys are the indices 0-9, so any key above 9 is a control key.
		if (key <= 9)
		{
			String letters = KEY_LETTERS[key];
			int length = nameBuffer.length();
			if (key == lastLetterKey && now - lastLetterTime < 1000 && length > 0)
			{
				// Steps to the letter after the last character on this key's list, wrapping. On
				// key 2, a 'C' becomes '2' and a '2' becomes 'A'.
				int next = (letters.indexOf(nameBuffer.charAt(length - 1)) + 1) % letters.length();
				nameBuffer.setCharAt(length - 1, letters.charAt(next));
			}
			else if (length < NAME_LENGTH)
				nameBuffer.append(letters.charAt(0));
			// Recorded even when the name is full. A quick repeat then changes the last letter
			// instead of doing nothing.
			lastLetterKey = key;
			lastLetterTime = now;
		}
		else if ((key == RIGHT_SOFT || key == CLEAR) && nameBuffer.length() > 0)
		{
			nameBuffer.setLength(nameBuffer.length() - 1);
			// Cleared so that the next digit appends a letter instead of changing the new last
			// one.
			lastLetterKey = -1;
		}
		else if (key == LEFT_SOFT || key == FIRE)
		{
			Player.name = nameBuffer.toString();
			// An empty name is entered as "*".
			Records.insert((Player.name.length() == 0) ? "*" : Player.name, pendingScore);
			Game.state = 3;
			setScreen(11);
		}
	}

	private final void loadPuzzles()
	{
		// The puzzle data is read once and kept for later visits to the list.
		if (Game.puzzles != null)
			return;
		try
		{
			InputStream stream = getClass().getResourceAsStream("/puzzles.bin");
			DataInputStream in = new DataInputStream(stream);
			// The whole stream is read as big-endian shorts, one for every two bytes available.
			short[] data = new short[in.available() / 2];
			for (int i = 0; i < data.length; i++)
				data[i] = in.readShort();
			in.close();
			Game.puzzles = data;
		}
		catch (Exception e) { }
	}

	private final void startMatch()
	{
		Game.firstOnLeft = true;
		Game.board = new Board(true);
		Game.opponentName = Texts.get("name.phone");
		Game.playerNames[0] = Texts.get("name.player1");
		Game.playerNames[1] = Texts.get("name.player2");
		Game.cupScore = 0;
		aiStrength = 2 * Game.level;
		newMatch();
		// Two players go straight to the ready phase. Against the phone, phase 10 first picks the
		// side.
		Game.phase = (Game.mode == 2) ? 1 : 10;
		canvas.selectedIndex = 0;
	}

	private final void startPuzzle()
	{
		int base = canvas.selectedIndex * 21;
		// Entry 20 of a puzzle is its field. Entries 0-13 are x,y pairs for globulos 0-6 and
		// replace the kick-off positions.
		canvas.loadField(Game.puzzles[base + 20]);
		canvas.releaseFields();
		Game.mode = 3;
		Game.firstOnLeft = true;
		Game.board = new Board(true);
		for (int i = 0; i < 7; i++)
		{
			Game.board.globulos[i].x = Game.puzzles[base + i * 2];
			Game.board.globulos[i].y = Game.puzzles[base + i * 2 + 1];
		}
		Game.opponentName = "";
		for (int i = 0; i < 3; i++)
			canvas.teamReady[i] = false;
		newMatch();
		Game.phase = 1;
	}

	private final void newMatch()
	{
		canvas.releaseMenuImages();
		SoundPlayer.stopAll();
		canvas.timerShown = false;
		Game.score1 = 0;
		Game.score2 = 0;
		Game.matchOver = false;
		launches = 0;
		// Game.turn indexes this list. With two players all six globulos are aimed, otherwise only
		// globulos 0-2.
		Game.turnOrder = (Game.mode == 2) ? new int[] { 0, 1, 2, 3, 4, 5 } : new int[] { 0, 1, 2 };
		Game.turn = 0;
		Game.state = 2;
		setScreen(11);
	}

	private final void leaveMatch()
	{
		canvas.releaseGameImages();
		Game.state = 0;
		// A puzzle returns to the puzzle list on screen 11 with state 0. Other modes return to the
		// main menu.
		setScreen((Game.mode == 3) ? 11 : 2);
	}

	private final void pause()
	{
		pausedPhase = Game.phase;
		Game.phase = 6;
	}

	private final void matchKey(int key, boolean ok)
	{
		switch (Game.phase)
		{
		case 1:
			if (ok)
				beginTurns(0);
			else if (key == RIGHT_SOFT)
				pause();
			break;
		case 2:
			if (ok)
			{
				keepShot();
				// OK keeps the current aim and moves to the next globulo. After the last one, the
				// turns end.
				if (Game.turn != Game.lastTurn)
				{
					Game.turn++;
					selectTurn();
				}
				else
					endTurns();
			}
			else if (key == RIGHT_SOFT)
			{
				// On the first globulo the right softkey pauses. Otherwise it goes back one
				// globulo and restores that globulo's kept aim.
				if (Game.turn == Game.firstTurn)
					pause();
				else
				{
					Game.turn--;
					selectTurn();
				}
			}
			break;
		case 4:
			if (key == RIGHT_SOFT)
				pause();
			break;
		case 5:
			if (ok)
				resultDone();
			else if (key == RIGHT_SOFT && !Game.matchOver)
				leaveMatch();
			break;
		case 6:
			if (key == LEFT_SOFT)
				leaveMatch();
			else if (key == RIGHT_SOFT)
				Game.phase = pausedPhase;
			break;
		case 7:
			// Phase 7 is the handover, where the second player starts aiming globulos 3-5.
			if (ok)
				beginTurns(1);
			break;
		case 8:
			if (ok)
				playCupMatch();
			else if (key == RIGHT_SOFT)
				leaveMatch();
			break;
		case 9:
			if (ok)
				nextCupRound();
			break;
		case 10:
		case 11:
			if (key == LEFT || key == RIGHT)
				choose(key, (Game.phase == 10) ? 2 : 3);
			else if (ok && Game.phase == 10)
			{
				// Choice 0 puts globulos 0-2 on the left. The level choice then starts on the
				// current level.
				Game.firstOnLeft = canvas.selectedIndex == 0;
				Game.board.kickOff(Game.firstOnLeft);
				canvas.selectedIndex = (byte) Game.level;
				Game.phase = 11;
			}
			else if (ok)
			{
				Game.level = canvas.selectedIndex;
				aiStrength = 2 * Game.level;
				if (Game.mode == 1)
					drawCup();
				else
					Game.phase = 1;
			}
			else if (key == RIGHT_SOFT)
				leaveMatch();
			break;
		case 12:
			if (ok)
				cupOver();
			break;
		default:
			break;
		}
	}

	/**
	 * The side of a globulo: 0 on the left, 1 on the right.
	 */
	private static final int side(int index)
	{
		// With firstOnLeft false, index 0 gives (true == false), which is false, so 1 for the
		// right.
		return ((index < 3) == Game.firstOnLeft) ? 0 : 1;
	}

	/**
	 * Player 0 (the player, or the first of two) aims globulos 0-2, player 1 globulos 3-5, each
	 * starting towards the other side's goal at half power.
	 */
	private final void beginTurns(int player)
	{
		Game.currentPlayer = player;
		Game.firstTurn = player * 3;
		Game.lastTurn = Game.firstTurn + 2;
		Game.turn = Game.firstTurn;
		for (int i = Game.firstTurn; i <= Game.lastTurn; i++)
		{
			// Angles run over 512 units per turn, so 0 aims right, towards the right goal, and 256
			// aims left.
			shotAngle[i] = (side(i) == 0) ? 0 : 256;
			shotPower[i] = Game.maxPower / 2;
		}
		Game.timeLeft = TURN_TIME;
		// Puzzles have no turn timer.
		canvas.timerShown = Game.mode != 3;
		canvas.lastTimerValue = -1;
		canvas.startTween((byte) 0);
		selectTurn();
		Game.phase = 2;
	}

	private final void selectTurn()
	{
		int index = Game.turnOrder[Game.turn];
		Game.angle = shotAngle[index];
		Game.power = shotPower[index];
		Board board = Game.board;
		// Only the globulo being aimed gets a team, so it is the only one marked in the preview.
		for (int i = 0; i < 7; i++)
			board.globulos[i].team = -1;
		board.globulos[index].team = side(index);
		board.teamOrder[0] = index;
		board.teamCount = 1;
		previewDirty = true;
	}

	/**
	 * Left and right turn the aim, up and down set the power, and the timer launches at 0.
	 */
	private final void aim(int elapsed)
	{
		if (canvas.isKeyDown(LEFT))
			Game.angle = (Game.angle - 4) & 511;
		if (canvas.isKeyDown(RIGHT))
			Game.angle = (Game.angle + 4) & 511;
		if (canvas.isKeyDown(UP))
			Game.power = Math.min(Game.power + 1, Game.maxPower);
		if (canvas.isKeyDown(DOWN))
			Game.power = Math.max(Game.power - 1, 0);
		if (Game.mode == 3)
			return;
		Game.timeLeft -= elapsed;
		if (Game.timeLeft <= 0)
		{
			Game.timeLeft = 0;
			// On a timeout, only the current globulo's aim is kept. Globulos not reached yet keep
			// the velocity they already hold.
			keepShot();
			endTurns();
		}
	}

	/**
	 * Keeps the aim of the globulo whose turn it is as its velocity, 12800 at full power.
	 */
	private final void keepShot()
	{
		int index = Game.turnOrder[Game.turn];
		Globulo g = Game.board.globulos[index];
		shotAngle[index] = Game.angle;
		shotPower[index] = Game.power;
		// Angle 0 at half power gives vx = 12800 * 1/2 = 6400 and vy = 0, taking cos as 1024 and
		// sin as 0 at that angle.
		g.vx = (MathUtil.cos(Game.angle) * 12800 >> 10) * Game.power / Game.maxPower;
		g.vy = (MathUtil.sin(Game.angle) * 12800 >> 10) * Game.power / Game.maxPower;
		// The team images are rebuilt only in puzzles, after each kept shot.
		teamsDirty = Game.mode == 3;
	}

	private final void endTurns()
	{
		// With two players, the first player's aims wait for the second player. Then all pieces
		// launch together.
		if (Game.mode == 2 && Game.currentPlayer == 0)
		{
			Game.message = Texts.get("msg.next_player");
			Game.phase = 7;
		}
		else
			launch();
	}

	private final void launch()
	{
		// The phone sets its shots only at launch, after the player has aimed.
		if (Game.mode == 0 || Game.mode == 1)
			aiShots();
		Board board = Game.board;
		for (int i = 0; i < 7; i++)
			board.globulos[i].team = -1;
		board.teamCount = 0;
		canvas.timerShown = false;
		canvas.startTween((byte) 1);
		launches++;
		launchTime = canvas.currentTime;
		Game.phase = 3;
	}

	/**
	 * The phone aims each of its globulos at the point behind the ball, on the line from the goal
	 * it attacks, turned off that line by a random error that shrinks as its strength grows.
	 */
	private final void aiShots()
	{
		Globulo[] pieces = Game.board.globulos;
		Globulo ball = pieces[6];
		// When globulo 3 is on the left, the phone attacks the right goal at +HALF_WIDTH.
		int goalX = (side(3) == 0) ? Board.HALF_WIDTH : -Board.HALF_WIDTH;
		int dx = ball.x - goalX;
		int dy = ball.y;
		int d = Math.max(Board.sqrt(dx * dx + dy * dy), 1);
		// The aim point lies 1900 units beyond the ball, away from that goal, so a hit there
		// drives the ball towards the goal.
		int aimX = ball.x + dx * 1900 / d;
		int aimY = ball.y + dy * 1900 / d;
		int spread = 60 - 12 * aiStrength;
		for (int i = 0; i < 3; i++)
		{
			Globulo g = pieces[Game.opponentIndices[i]];
			int tx = aimX - g.x;
			int ty = aimY - g.y;
			// Squaring after a shift of 8 and taking the root shifted back by 4 gives about |t|. A
			// sum of two full squares could overflow an int, so the shifts keep it smaller.
			int distance = Math.max(Board.sqrt(((tx * tx) >> 8) + ((ty * ty) >> 8)) << 4, 1);
			int ux = (tx << 10) / distance;
			int uy = (ty << 10) / distance;
			int error = MathUtil.random(-spread, spread);
			int cos = MathUtil.cos(error);
			int sin = MathUtil.sin(error);
			// Shots get harder with distance and are capped at 12800. A distance of 10000 gives
			// 10000.
			int speed = Math.min(12800, distance / 2 + 5000);
			// Turns the unit direction by the random error with a 2D rotation, then scales it to
			// the speed.
			g.vx = ((ux * cos - uy * sin) >> 10) * speed >> 10;
			g.vy = ((ux * sin + uy * cos) >> 10) * speed >> 10;
		}
	}

	/**
	 * The ball entered the right goal (scored by the left side) or the left one.
	 */
	private final void scored(boolean leftScored)
	{
		if (Game.mode == 3)
		{
			puzzleOver(leftScored);
			return;
		}
		// true when the side of globulos 0-2, which Game.score1 counts, scored.
		boolean first = leftScored == Game.firstOnLeft;
		if (first)
			Game.score1++;
		else
			Game.score2++;
		Game.result = first ? 0 : 1;
		if (Game.score1 >= WINNING_SCORE || Game.score2 >= WINNING_SCORE)
			Game.matchOver = true;
		else if (launches >= MAX_LAUNCHES)
			decideByLeader();
		Game.phase = 5;
	}

	private final void stopped()
	{
		// A puzzle fails when everything stops without a goal. Otherwise the next launch starts
		// with player 0's turns.
		if (Game.mode == 3)
			puzzleOver(false);
		else if (launches >= MAX_LAUNCHES)
		{
			decideByLeader();
			Game.phase = 5;
		}
		else
			beginTurns(0);
	}

	private final void decideByLeader()
	{
		Game.matchOver = true;
		// Result 0 means the side of globulos 0-2 leads, 1 the other side, and 2 a draw.
		Game.result = (Game.score1 > Game.score2) ? 0 : (Game.score1 < Game.score2) ? 1 : 2;
	}

	private final void puzzleOver(boolean solved)
	{
		Game.result = solved ? 5 : 6;
		Game.matchOver = true;
		Game.phase = 5;
	}

	private final void resultDone()
	{
		if (!Game.matchOver)
		{
			Game.board.kickOff(Game.firstOnLeft);
			Game.phase = 1;
		}
		else if (Game.mode == 3)
		{
			canvas.releaseGameImages();
			// After a finished puzzle, the list opens on the next puzzle, wrapping after the last
			// one.
			canvas.selectedIndex = (byte) ((canvas.selectedIndex + 1) % (Game.puzzles.length / 21));
			Game.state = 0;
			setScreen(11);
		}
		else if (Game.mode == 1)
			cupMatchOver();
		else
			leaveMatch();
	}

	/**
	 * Draws the 16 teams into pairs; team 0 is the player.
	 */
	private final void drawCup()
	{
		byte[] teams = Game.cupTeams;
		for (int i = 0; i < 16; i++)
			teams[i] = (byte) i;
		// Swaps each position with a random one at or below it, from 15 down to 1. Every team 0-15
		// stays in the list exactly once.
		for (int i = 15; i > 0; i--)
		{
			int j = MathUtil.random(0, i);
			byte t = teams[i];
			teams[i] = teams[j];
			teams[j] = t;
		}
		// Round r has 1 << r pairs: 8 pairs in round 3, and the final is round 0 with one pair.
		Game.cupRound = 3;
		Game.cupScore = 0;
		Game.phase = 8;
	}

	private final void playCupMatch()
	{
		for (int i = 0; i < 16; i++)
			Game.teamScores[i] = 0;
		int pair = 0;
		// Stops at the pair holding team 0, the player.
		while (Game.cupTeams[pair] != 0 && Game.cupTeams[pair + 1] != 0)
			pair += 2;
		// One of the two teams is 0, so the sum is the other team's index.
		opponentTeam = Game.cupTeams[pair] + Game.cupTeams[pair + 1];
		Game.opponentName = Texts.get("team" + opponentTeam);
		aiStrength = Game.level + Game.teamStars[opponentTeam] - 1;
		Game.score1 = 0;
		Game.score2 = 0;
		Game.matchOver = false;
		launches = 0;
		Game.board.kickOff(Game.firstOnLeft);
		Game.phase = 1;
	}

	/**
	 * Keeps the player's goals, adds its goals and win to the cup score, and decides the other
	 * pairs of the round at random, the team with more stars winning more often.
	 */
	private final void cupMatchOver()
	{
		Game.teamScores[0] = (byte) Game.score1;
		Game.teamScores[opponentTeam] = (byte) Game.score2;
		// A win with 3 goals at level 1 adds (3 * 10 + 50) * 2 = 160.
		Game.cupScore += (Game.score1 * 10 + ((Game.result == 0) ? 50 : 0)) * (Game.level + 1);
		int pairs = 1 << Game.cupRound;
		for (int p = 0; p < pairs; p++)
		{
			int a = Game.cupTeams[p * 2];
			int b = Game.cupTeams[p * 2 + 1];
			if (a == 0 || b == 0)
				continue;
			int goalsA = MathUtil.random(0, Game.teamStars[a]);
			int goalsB = MathUtil.random(0, Game.teamStars[b]);
			if (goalsA == goalsB)
			{
				// A draw goes to a with odds stars a out of stars a + stars b. With 3 and 1 stars,
				// a wins 3 times in 4.
				if (MathUtil.random(1, Game.teamStars[a] + Game.teamStars[b]) <= Game.teamStars[a])
					goalsA++;
				else
					goalsB++;
			}
			Game.teamScores[a] = (byte) goalsA;
			Game.teamScores[b] = (byte) goalsB;
		}
		Game.phase = 9;
	}

	/**
	 * After the round's results: a loss or a draw ends the cup, a won final wins it, else the
	 * winners of each pair move up into the next round.
	 */
	private final void nextCupRound()
	{
		if (Game.result != 0 || Game.cupRound == 0)
		{
			Game.phase = 12;
			return;
		}
		byte[] teams = Game.cupTeams;
		int pairs = 1 << Game.cupRound;
		for (int p = 0; p < pairs; p++)
		{
			byte a = teams[p * 2];
			byte b = teams[p * 2 + 1];
			// Pair p is read from slots 2p and 2p+1 and its winner is written to slot p. Since p
			// is at most 2p, no pair is overwritten before it is read.
			teams[p] = (Game.teamScores[a] > Game.teamScores[b]) ? a : b;
		}
		Game.cupRound--;
		Game.phase = 8;
	}

	private final void cupOver()
	{
		// Only a score that would rank in the records leads to name entry.
		if (Records.rankOf(Game.cupScore) == -1)
		{
			leaveMatch();
			return;
		}
		canvas.releaseGameImages();
		pendingScore = Game.cupScore;
		nameBuffer.setLength(0);
		// The name field starts with the last name entered.
		nameBuffer.append(Player.name);
		lastLetterKey = -1;
		Game.state = 0;
		setScreen(4);
	}
}
