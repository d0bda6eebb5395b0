package unnamed;

/**
 * The field and its seven pieces: globulos 0-2 one side, 3-5 the other, 6 the ball. step moves
 * them one frame: speed, friction, bounces off the edges, collisions and the goal mouths.
 */
public final class Board
{
	/**
	 * The edges lie at x = ±15616 and y = ±12032.
	 */
	public static final int HALF_WIDTH = 31232 / 2;
	public static final int HALF_HEIGHT = 24064 / 2;
	/**
	 * A goal mouth spans |y| < 3500 at either end line.
	 */
	public static final int GOAL_HALF = 3500;
	private static final int FRICTION = 24;

	public final Globulo[] globulos = new Globulo[7];
	public final int[] teamOrder = new int[7];
	public int teamCount;

	/**
	 * The goal the ball entered: -1 the left one, 1 the right one, 0 none.
	 */
	public int goal;

	public Board(boolean firstOnLeft)
	{
		for (int i = 0; i < 6; i++)
			globulos[i] = new Globulo(0);
		globulos[6] = new Globulo(1);
		kickOff(firstOnLeft);
	}

	/**
	 * Integer square root, rounded down.
	 */
	public static final int sqrt(int n)
	{
		// This works bit by bit from the top, two bits of n for each bit of the root; sqrt(10) is
		// 3. n must not be negative.
		int root = 0;
		for (int bit = 1 << 30; bit != 0; bit >>= 2)
		{
			if (n >= root + bit)
			{
				n -= root + bit;
				root = (root >> 1) + bit;
			}
			else
				root >>= 1;
		}
		return root;
	}

	/**
	 * Puts each side in its half, globulos 0-2 on the left when firstOnLeft, and the ball in the
	 * centre, all at rest.
	 */
	public final void kickOff(boolean firstOnLeft)
	{
		for (int i = 0; i < 7; i++)
		{
			Globulo g = globulos[i];
			g.x = (i == 6) ? 0 : (((i < 3) == firstOnLeft) ? -9000 : 9000);
			g.y = (i == 6) ? 0 : (i % 3 - 1) * 6500;
			g.vx = g.vy = 0;
			g.team = -1;
			g.size = (g.x < 0) ? 1 : 3;
		}
		teamCount = 0;
		goal = 0;
	}

	public final boolean isMoving()
	{
		for (int i = 0; i < 7; i++)
			if (globulos[i].vx != 0 || globulos[i].vy != 0)
				return true;
		return false;
	}

	public final void step()
	{
		for (int i = 0; i < 7; i++)
		{
			Globulo g = globulos[i];
			// Velocities are in sixteenths of a board unit per frame, so vx 12800 moves a piece
			// 800 units a frame.
			g.x += g.vx >> 4;
			g.y += g.vy >> 4;
			bounce(g);
		}
		// Each pair is resolved once, in index order, after all pieces have moved. A push from a
		// later pair can leave an earlier pair overlapping until the next frame.
		for (int i = 0; i < 7; i++)
			for (int j = i + 1; j < 7; j++)
				collide(globulos[i], globulos[j]);
		Globulo ball = globulos[6];
		// The goal is checked after the collisions. A goal stops every piece and skips friction
		// for this frame.
		if (Math.abs(ball.x) > HALF_WIDTH && Math.abs(ball.y) < GOAL_HALF)
		{
			goal = (ball.x < 0) ? -1 : 1;
			for (int i = 0; i < 7; i++)
				globulos[i].vx = globulos[i].vy = 0;
			return;
		}
		for (int i = 0; i < 7; i++)
			slow(globulos[i]);
	}

	/**
	 * Reflects a piece off the field's edges; the ball passes the end lines inside a goal mouth.
	 */
	private final void bounce(Globulo g)
	{
		int r = g.radius;
		// Only the ball, and only inside a mouth, passes an end line.
		boolean mouth = g.type == 1 && Math.abs(g.y) < GOAL_HALF;
		if (!mouth && g.x < r - HALF_WIDTH)
		{
			g.x = r - HALF_WIDTH;
			g.vx = Math.abs(g.vx);
		}
		else if (!mouth && g.x > HALF_WIDTH - r)
		{
			g.x = HALF_WIDTH - r;
			g.vx = -Math.abs(g.vx);
		}
		if (g.y < r - HALF_HEIGHT)
		{
			g.y = r - HALF_HEIGHT;
			g.vy = Math.abs(g.vy);
		}
		else if (g.y > HALF_HEIGHT - r)
		{
			g.y = HALF_HEIGHT - r;
			g.vy = -Math.abs(g.vy);
		}
	}

	/**
	 * An elastic collision of two round pieces: overlapping pieces are pushed apart and, when they
	 * move towards each other, exchange the momentum along the line between their centres.
	 */
	private static final void collide(Globulo a, Globulo b)
	{
		int dx = b.x - a.x;
		int dy = b.y - a.y;
		int reach = a.radius + b.radius;
		// This box test skips the square root for pieces clearly apart.
		if (Math.abs(dx) >= reach || Math.abs(dy) >= reach)
			return;
		int distance = sqrt(dx * dx + dy * dy);
		if (distance >= reach)
			return;
		// Coincident centres are pushed apart along x.
		if (distance == 0)
		{
			dx = 1;
			distance = 1;
		}
		// The unit normal is scaled by 1024.
		int nx = (dx << 10) / distance;
		int ny = (dy << 10) / distance;
		int masses = a.mass + b.mass;
		int overlap = reach - distance;
		// Each piece takes the share of the overlap set by the other's mass. Between a globulo (2)
		// and the ball (1), the ball moves two thirds of the overlap.
		a.x -= ((nx * overlap) >> 10) * b.mass / masses;
		a.y -= ((ny * overlap) >> 10) * b.mass / masses;
		b.x += ((nx * overlap) >> 10) * a.mass / masses;
		b.y += ((ny * overlap) >> 10) * a.mass / masses;
		int approach = ((a.vx - b.vx) * nx + (a.vy - b.vy) * ny) >> 10;
		// Pieces already separating keep their velocities, so the push apart is not undone.
		if (approach <= 0)
			return;
		// With masses 2 and 1, the ball gains 4/3 of the closing speed along the normal, and the
		// globulo loses 2/3.
		a.vx -= ((nx * approach) >> 10) * 2 * b.mass / masses;
		a.vy -= ((ny * approach) >> 10) * 2 * b.mass / masses;
		b.vx += ((nx * approach) >> 10) * 2 * a.mass / masses;
		b.vy += ((ny * approach) >> 10) * 2 * a.mass / masses;
	}

	/**
	 * Friction takes a part of the speed and a fixed amount each frame, and keeps the move
	 * animation running in the direction of travel.
	 */
	private static final void slow(Globulo g)
	{
		int speed = sqrt(g.vx * g.vx + g.vy * g.vy);
		// For example, speed 1024 becomes 1024 - 32 - 24 = 968.
		int slower = speed - (speed >> 5) - FRICTION;
		if (slower <= 0)
		{
			g.vx = g.vy = 0;
			g.animating = false;
			return;
		}
		// Both components are scaled by the same factor, so the direction is kept.
		g.vx = g.vx * slower / speed;
		g.vy = g.vy * slower / speed;
		if (Math.abs(g.vx) >= Math.abs(g.vy))
			g.direction = (g.vx > 0) ? 0 : 256;
		else
			g.direction = (g.vy > 0) ? 128 : 384;
		// Faster pieces animate faster; speed 1000 gives 400, and any speed above 6666 is held at
		// 60.
		g.frameDelay = Math.max(60, 400000 / speed);
		g.animating = true;
		// -1 means the move animation has not started.
		if (g.moveFrame == -1)
			g.moveFrame = 2;
	}
}
