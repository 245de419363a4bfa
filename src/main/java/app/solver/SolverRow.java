/*
 * Represents one linear row of a constraint solver: an optional basic variable, a constant and
 * sparse weighted terms held in a RowVariables implementation. Builder methods fill the terms and
 * the constant for a constraint shape and return this for chaining. pivot makes a chosen term the
 * basic variable, and updateFromVariable and updateFromRow fold known values or other rows into
 * this one, flagging the row and the shared system as solved when no terms are left.
 */
package app.solver;

import java.util.ArrayList;

public class SolverRow implements DeviceInfo.Row
{
	
	public SolverVariable basicVariable = null;
	public float constant = 0.0F;
	public boolean solved = false;
	public ArrayList<SolverVariable> unusedVariables = new ArrayList<>();
	public RowVariables variables;
	
	public SolverRow(ListLayoutBinding cache)
	{
		variables = new ArrayLinkedVariables(this, cache);
	}
	
	/**
	 * Leaves variables null, so it must be assigned before any method that reads the terms.
	 */
	public SolverRow()
	{}
	
	public final SolverRow addError(DeviceInfo system, int strength)
	{
		variables.setVariable(system.createErrorVariable(strength, "ep"), 1.0F);
		variables.setVariable(system.createErrorVariable(strength, "em"), -1.0F);
		return this;
	}
	
	public final SolverRow addFourTerms(SolverVariable first, SolverVariable second, SolverVariable third, SolverVariable fourth, float ratio)
	{
		variables.setVariable(first, -1.0F);
		variables.setVariable(second, 1.0F);
		variables.setVariable(third, ratio);
		variables.setVariable(fourth, -ratio);
		return this;
	}
	
	/**
	 * A negative margin flips every sign and stores its magnitude as the constant: margin -5 gives
	 * constant 5 with first +1, second -1 and slack -1. A margin of 0 leaves the constant
	 * unchanged.
	 */
	public final SolverRow createRowGreaterThan(SolverVariable first, SolverVariable second, SolverVariable slack, int margin)
	{
		boolean negative = false;
		if (margin != 0)
		{
			if (margin < 0)
			{
				margin *= -1;
				negative = true;
			}
			constant = (float)margin;
		}
		if (!negative)
		{
			variables.setVariable(first, -1.0F);
			variables.setVariable(second, 1.0F);
			variables.setVariable(slack, 1.0F);
		}
		else
		{
			variables.setVariable(first, 1.0F);
			variables.setVariable(second, -1.0F);
			variables.setVariable(slack, -1.0F);
		}
		return this;
	}
	
	/**
	 * Mirrors createRowGreaterThan except that the slack sign is reversed in both branches.
	 */
	public final SolverRow createRowLowerThan(SolverVariable first, SolverVariable second, SolverVariable slack, int margin)
	{
		boolean negative = false;
		if (margin != 0)
		{
			if (margin < 0)
			{
				margin *= -1;
				negative = true;
			}
			constant = (float)margin;
		}
		if (!negative)
		{
			variables.setVariable(first, -1.0F);
			variables.setVariable(second, 1.0F);
			variables.setVariable(slack, -1.0F);
		}
		else
		{
			variables.setVariable(first, 1.0F);
			variables.setVariable(second, -1.0F);
			variables.setVariable(slack, 1.0F);
		}
		return this;
	}
	
	public final SolverRow createRowCentering(SolverVariable first, SolverVariable second, SolverVariable third, SolverVariable fourth, float offset)
	{
		variables.setVariable(third, 0.5F);
		variables.setVariable(fourth, 0.5F);
		variables.setVariable(first, -0.5F);
		variables.setVariable(second, -0.5F);
		constant = -offset;
		return this;
	}
	
	public boolean isEmpty()
	{
		return basicVariable == null && constant == 0.0F && variables.getCurrentSize() == 0;
	}
	
	/**
	 * Picks the term with the most negative coefficient among variables of type 3 or 4, skipping
	 * ids flagged in exclude and the skip variable, and returns null if none qualifies. Given -2
	 * (type 3), -5 (type 1) and -1 (type 4), it returns the -2 variable.
	 */
	public final SolverVariable findPivotCandidate(boolean[] exclude, SolverVariable skip)
	{
		int count = variables.getCurrentSize();
		SolverVariable candidate = null;
		float minValue = 0.0F;		
		for (int i = 0; i < count; ++i)
		{
			float value = variables.valueAt(i);
			if (value < 0.0F)
			{
				SolverVariable variable = variables.getVariable(i);
				if ((exclude == null || !exclude[variable.id]) && variable != skip)
				{
					int type = variable.type;
					if ((type == 3 || type == 4) && value < minValue)
					{
						minValue = value;
						candidate = variable;
					}
				}
			}
		}		
		return candidate;
	}
	
	/**
	 * The old basic variable moves into the terms with coefficient -1. The new variable's term is
	 * then removed, and the row is divided by minus its coefficient: a coefficient of -2 gives
	 * amount 2, which halves the constant and every term.
	 */
	public final void pivot(SolverVariable variable)
	{
		SolverVariable oldBasic = basicVariable;
		if (oldBasic != null)
		{
			variables.setVariable(oldBasic, -1.0F);
			basicVariable.basicIndex = -1;
			basicVariable = null;
		}		
		
		float amount = variables.removeVariable(variable, true) * -1.0F;
		basicVariable = variable;
		if (amount == 1.0F)
		{
			return;
		}
		constant /= amount;
		variables.divideRow(amount);
	}
	
	/**
	 * Inactive variables are left alone. Otherwise the term's coefficient times variable.value is
	 * added to the constant and the term is removed; a coefficient of 3 with a value of 4 raises
	 * the constant by 12.
	 */
	public final void updateFromVariable(DeviceInfo system, SolverVariable variable, boolean removeFromVarible)
	{
		if (!variable.active)
		{
			return;
		}
		
		float variableValue = variables.variableValue(variable);
		constant += variable.value * variableValue;
		variables.removeVariable(variable, removeFromVarible);
		
		if (removeFromVarible)
		{
			variable.detachRow(this);
		}
		
		if (variables.getCurrentSize() == 0)
		{
			solved = true;
			system.systemSolved = true;
		}

	}
	
	/**
	 * The constant grows by row.constant times the coefficient that addRow returns, so coefficient
	 * 2 and row.constant 5 add 10. The row is marked solved only when it has a basic variable and
	 * no terms remain.
	 */
	public void updateFromRow(DeviceInfo system, SolverRow row, boolean removeFromRow)
	{
		float rowUpdate = variables.addRow(row, removeFromRow);
		constant += row.constant * rowUpdate;
		if (removeFromRow)
		{
			row.basicVariable.detachRow(this);
		}
		
		if (basicVariable != null && variables.getCurrentSize() == 0)
		{
			solved = true;
			system.systemSolved = true;
		}

	}
	
	/**
	 * Renders basic = constant ± terms, with 0 for a missing basic variable and unit coefficients
	 * left out. Basic x, constant 3 and terms y:-2, z:1 print x = 3.0 - 2.0 y + z, and a row with
	 * nothing on the right ends in 0.0.
	 */
	@Override
	public String toString()
	{
		String endString;
		boolean addedTerm;
		int e;
		
		endString = (basicVariable == null) ? "0" : ("" + basicVariable);
		endString += " = ";
		
		if (constant != 0.0F)
		{
			endString += constant;
			addedTerm = true;
		}
		else
		{
			addedTerm = false;
		}
		
		e = variables.getCurrentSize();
		for (int i = 0;i < e;++i)
		{
			SolverVariable var = variables.getVariable(i);
			if (var == null)
			{
				continue;
			}
			float ve = variables.valueAt(i);
			if (ve == 0.0F)
			{
				continue;
			}
			
			String name = var.toString();
			if (!addedTerm)
			{
				if (ve < 0.0F)
				{
					endString += "- ";
					ve *= -1.0F;
				}
			}
			else
			{
				if (ve > 0.0F)
				{
					endString += " + ";
				}
				else
				{
					endString += " - ";
					ve *= -1.0F;
				}
			}
			
			endString = (ve == 1.0F) ? (endString + name): (endString + ve + " " + name);
			addedTerm = true;
		}
		
		return addedTerm ? endString : (endString + "0.0");
	}
	
	@Override
	public SolverVariable getPivotCandidate(boolean[] exclude)
	{
		return findPivotCandidate(exclude, null);
	}
	
	/**
	 * Contract for a row's sparse term storage; the positions used by valueAt and getVariable run
	 * from 0 to getCurrentSize() - 1.
	 */
	public interface RowVariables
	{
		float valueAt(int index);
		
		void addVariable(SolverVariable v, float amount, boolean removeRow);
		
		float addRow(SolverRow row, boolean removeRow);
		
		void clear();
		
		void setVariable(SolverVariable v, float value);
		
		float variableValue(SolverVariable variable);
		
		boolean containsVariable(SolverVariable variable);
		
		SolverVariable getVariable(int index);
		
		int getCurrentSize();
		
		void divideRow(float value);
		
		float removeVariable(SolverVariable v, boolean removeRow);
		
		void negate();
	}
}
