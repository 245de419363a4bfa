package app.solver;

/**
 * The linear system that rows belong to. It makes the error variables of a row and is told when
 * a row update leaves a row solved.
 */
public class DeviceInfo
{
	public interface Row
	{
		SolverVariable getPivotCandidate(boolean[] exclude);
	}

	public boolean systemSolved = false;
	public final ListLayoutBinding cache;
	public int variableCount = 0;

	public DeviceInfo(ListLayoutBinding cache)
	{
		this.cache = cache;
	}

	// An error variable (type 4) is registered under its id in the cache's variable table.
	public SolverVariable createErrorVariable(int strength, String prefix)
	{
		SolverVariable variable = new SolverVariable();
		variable.type = 4;
		variable.id = ++variableCount;
		((SolverVariable[]) cache.container)[variable.id] = variable;
		return variable;
	}
}
