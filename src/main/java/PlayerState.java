/**
 * One actor or scenery item of the village: world position, visibility and the counters that
 * GameScreen keeps for it; numbers start zero, flags false.
 */
public class PlayerState
{
	public int level, column, x, y, score, frame;
	public boolean visible, paused;

	public PlayerState()
	{
	}
}
