/**
 * Shared game settings and progress; numbers start zero, flags false.
 */
public class PlayerState
{
	public int level, lives, coins, timer, score, stage;
	public boolean soundOn, paused;

	public PlayerState()
	{
	}
}
