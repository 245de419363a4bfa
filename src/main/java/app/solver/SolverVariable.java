package app.solver;

import java.util.Arrays;

/**
 * One unknown of the linear system. Types 3 and 4 are the slack and error variables a row may
 * pivot on. A variable becomes active once its value is known; rows then fold the value into
 * their constant. It keeps the rows that reference it.
 */
public class SolverVariable {
	public int id = -1;
	public int basicIndex = -1;
	public int type;
	public float value;
	public boolean active;
	public int referenceCount;

	SolverRow[] rows = new SolverRow[8];
	int rowCount;

	public final void attachRow(SolverRow row)
	{
		for (int i = 0; i < rowCount; ++i)
		{
			if (rows[i] == row)
			{
				return;
			}
		}
		if (rowCount >= rows.length)
		{
			rows = Arrays.copyOf(rows, rows.length * 2);
		}
		rows[rowCount++] = row;
	}

	public final void detachRow(SolverRow row)
	{
		for (int i = 0; i < rowCount; ++i)
		{
			if (rows[i] == row)
			{
				System.arraycopy(rows, i + 1, rows, i, rowCount - i - 1);
				rows[--rowCount] = null;
				return;
			}
		}
	}

	@Override
	public String toString()
	{
		return "" + id;
	}
}
