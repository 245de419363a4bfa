/*
 * Stores one solver row's terms, each a variable id with a coefficient, as a singly linked list
 * threaded through three parallel arrays and kept in ascending id order. Freed slots are marked
 * with id -1, and free slots are reused before the arrays double. Adding or removing a term also
 * updates the variable's referenceCount and attaches it to or detaches it from the owning row.
 */
package app.solver;

import app.solver.SolverRow.RowVariables;
import java.util.Arrays;

public final class ArrayLinkedVariables implements SolverRow.RowVariables
{
	public int capacity = 8;
	public float[] constants = new float[8];
	/**
	 * head is the slot of the first node and -1 when the list is empty; nextIndices links each
	 * slot to the next, ending with -1.
	 */
	public int head = -1;
	public boolean full = false;
	public int[] nextIndices = new int[8];
	public int size = 0;
	public int[] variableIds = new int[8];
	/**
	 * While not full, tail is the highest slot handed out. Once full, removal points it at the
	 * freed slot so the next insert can reuse that slot without a scan.
	 */
	public int tail = -1;
	
	public final SolverRow row;
	/**
	 * Ids are turned back into variables through system.container. That cast only works for a
	 * binding built with a mode other than 1, whose container is the SolverVariable table indexed
	 * by id.
	 */
	public final ListLayoutBinding system;
	
	public ArrayLinkedVariables(SolverRow row, ListLayoutBinding cache)
	{
		this.row = row;
		system = cache;
	}
	
	/**
	 * Walks from head, so index is a position in id order, not a slot; positions past the end give
	 * 0.
	 */
	@Override
	public final float valueAt(int index)
	{

		int i = head;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			if (j == index)
			{
				return constants[i];
			}

			i = nextIndices[i];
		}
		return 0.0F;
	}

	/**
	 * Adds amount to v's coefficient and creates the term if it is absent. Amounts within ±0.001
	 * are ignored, and a sum landing in that band is snapped to zero and its term unlinked; for
	 * example 0.5 added to -0.4995 gives 0.0005, so the term is removed.
	 */
	@Override
	public final void addVariable(SolverVariable v, float amount, boolean removeRow)
	{
		if (amount > -0.001F && amount < 0.001F)
		{
			return;
		}
		int i = head;
		if (i == -1)
		{
			head = 0;
			constants[0] = amount;
			variableIds[0] = v.id;
			nextIndices[0] = -1;
			v.referenceCount++;
			v.attachRow(row);
			++size;
			if (!full)
			{
				++tail;
				if (tail >= variableIds.length)
				{
					full = true;
					tail = variableIds.length - 1;
				}
			}
			return;
		}
		// k ends as the last node with an id below v.id, which in an ascending list is the
		// predecessor of the new node; k stays -1 when the new node belongs at head.
		int k = -1;
		for (int j = 0;i != -1 && j < size; ++j)
		{
			if (variableIds[i] == v.id)
			{
				float sum = constants[i] + amount;
				if (sum > -0.001F && sum < 0.001F)
				{
					sum = 0.0F;
				}
				constants[i] = sum;
				if (sum == 0.0F)
				{
					if (i == head)
					{
						head = nextIndices[i];
					}
					else
					{
						nextIndices[k] = nextIndices[i];
					}
					if (removeRow)
					{
						v.detachRow(row);
					}

					if (full)
					{
						tail = i;
					}
					v.referenceCount--;
					size--;
					variableIds[i] = -1;
				}
				return;
			}
			if (variableIds[i] < v.id)
			{
				k = i;
			}
			i = nextIndices[i];
		}
		// Slot choice: the slot after tail while not full; once full, tail if it was freed,
		// otherwise a scan for a -1 slot, otherwise growth.
		int availableIndex = tail + 1;
		if (full)
		{
			if (variableIds[tail] == -1)
			{
				availableIndex = tail;
			}
			else
			{
				availableIndex = variableIds.length;
			}
		}
		if (availableIndex >= variableIds.length && size < variableIds.length)
		{
			for (int o = 0; o < variableIds.length; ++o)
			{
				if (variableIds[o] == -1)
				{
					availableIndex = o;
					break;
				}
			}
		}
		int n = availableIndex;
		// Growth example: with all 8 slots used, n becomes 8 and capacity 16, and tail ends at 8
		// after the insert below.
		if (n >= variableIds.length)
		{
			n = variableIds.length;
			capacity *= 2;
			full = false;
			tail = n - 1;
			constants = Arrays.copyOf(constants, capacity);
			variableIds = Arrays.copyOf(variableIds, capacity);
			nextIndices = Arrays.copyOf(nextIndices, capacity);
		}
		variableIds[n] = v.id;
		constants[n] = amount;
		if (k != -1)
		{
			nextIndices[n] = nextIndices[k];
			nextIndices[k] = n;
		}
		else
		{
			nextIndices[n] = head;
			head = n;
		}
		v.referenceCount++;
		v.attachRow(row);
		++size;
		if (!full)
		{
			++tail;
		}
		if (tail >= variableIds.length)
		{
			full = true;
			tail = variableIds.length - 1;
		}

	}

	/**
	 * Substitutes row into this one: takes this row's coefficient c for row.basicVariable, drops
	 * that term and adds c times each of row's terms. With c = 2 and row terms y:1 and z:-1, this
	 * row gains y:2 and z:-2; c is returned so the caller can add c times row.constant.
	 */
	@Override
	public final float addRow(SolverRow row, boolean removeRow)
	{
		float amount = variableValue(row.basicVariable);
		removeVariable(row.basicVariable, removeRow);
		RowVariables variables = row.variables;
		int currentSize = ((RowVariables)variables).getCurrentSize();
		for (int i = 0; i < currentSize; ++i)
		{
			SolverVariable v = ((RowVariables)variables).getVariable(i);
			float row1Amount = ((RowVariables)variables).variableValue(v);
			addVariable(v, row1Amount * amount, removeRow);
		}
		return amount;
	}

	/**
	 * Detaches this row from every listed variable and resets the pointers. The arrays keep their
	 * contents and capacity, and because tail returns to -1, slots are handed out again from 0.
	 */
	@Override
	public final void clear()
	{
		int i = head;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			SolverVariable variable = ((SolverVariable[])system.container)[variableIds[i]];
			if (variable != null)
			{
				variable.detachRow(row);
			}
			i = nextIndices[i];
		}
		head = -1;
		tail = -1;
		full = false;
		size = 0;
	}

	/**
	 * Overwrites v's coefficient instead of adding to it. Exactly 0 removes the term, while other
	 * small values are stored as given. Slot choice and growth follow addVariable, and full is
	 * also set once size reaches the array length.
	 */
	@Override
	public final void setVariable(SolverVariable v, float value)
	{
		if (value == 0.0F)
		{
			removeVariable(v, true);
			return;
		}
		int i = head;
		if (i == -1)
		{
			head = 0;
			constants[0] = value;
			variableIds[0] = v.id;
			nextIndices[0] = -1;
			v.referenceCount++;
			v.attachRow(row);
			++size;
			if (!full)
			{
				++tail;
				if (tail >= variableIds.length)
				{
					full = true;
					tail = variableIds.length - 1;
				}
			}
			return;
		}
		int k = -1;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			if (variableIds[i] == v.id)
			{
				constants[i] = value;
				return;
			}
			if (variableIds[i] < v.id)
			{
				k = i;
			}
			i = nextIndices[i];
		}
		
		int n = tail + 1;
		if (full)
		{
			if (variableIds[tail] == -1)
			{
				n = tail;
			}
			else
			{
				n = variableIds.length;
			}
		}
		if (n >= variableIds.length && size < variableIds.length)
		{
			for (int o = 0; o < variableIds.length; ++o)
			{
				if (variableIds[o] == -1)
				{
					n = o;
					break;
				}
			}
		}
		if (n >= variableIds.length)
		{
			n = variableIds.length;
			capacity *= 2;
			full = false;
			tail = n - 1;
			constants = Arrays.copyOf(constants, capacity);
			variableIds = Arrays.copyOf(variableIds, capacity);
			nextIndices = Arrays.copyOf(nextIndices, capacity);
		}
		variableIds[n] = v.id;
		constants[n] = value;
		if (k != -1)
		{
			nextIndices[n] = nextIndices[k];
			nextIndices[k] = n;
		}
		else
		{
			nextIndices[n] = head;
			head = n;
		}
		v.referenceCount++;
		v.attachRow(row);
		++size;
		if (!full)
		{
			++tail;
		}
		if (size >= variableIds.length)
		{
			full = true;
		}
		if (tail >= variableIds.length)
		{
			full = true;
			tail = variableIds.length - 1;
		}
	}

	@Override
	public final float variableValue(SolverVariable variable)
	{
		int i = head;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			if (variableIds[i] == variable.id)
			{
				return constants[i];
			}

			i = nextIndices[i];
		}
		return 0.0F;
	}

	@Override
	public final boolean containsVariable(SolverVariable variable)
	{

		int i = head;
		if (i == -1)
		{
			return false;
		}
		for (int j = 0; i != -1 && j < size; ++j)
		{
			if (variableIds[i] == variable.id)
			{
				return true;
			}

			i = nextIndices[i];
		}
		return false;
	}

	@Override
	public final SolverVariable getVariable(int index)
	{
		int i = head;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			if (j == index)
			{
				return ((SolverVariable[])system.container)[variableIds[i]];
			}

			i = nextIndices[i];
		}
		return null;

	}

	@Override
	public final void divideRow(float value)
	{

		int i = head;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			constants[i] /= value;
			i = nextIndices[i];
		}
	}

	/**
	 * Unlinks v's term and returns its coefficient, or 0 when v has no term. The row is detached
	 * from v only when removeRow is true, and the freed slot keeps its old coefficient under id
	 * -1.
	 */
	@Override
	public final float removeVariable(SolverVariable v, boolean removeRow)
	{
		int i = head;
		if (i == -1)
		{
			return 0.0F;
		}
		int k = -1;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			if (variableIds[i] == v.id)
			{
				if (i == head)
				{
					head = nextIndices[i];
				}
				else
				{
					nextIndices[k] = nextIndices[i];
				}
				if (removeRow)
				{
					v.detachRow(row);
				}
				v.referenceCount--;
				size--;
				variableIds[i] = -1;
				if (full)
				{
					tail = i;
				}
				return constants[i];
			}
			k = i;
			i = nextIndices[i];
		}
		return 0.0F;
	}

	@Override
	public final void negate()
	{

		int i = head;
		for (int j = 0; i != -1 && j < size; ++j)
		{
			constants[i] *= -1.0F;
			i = nextIndices[i];
		}
	}

	@Override
	public final String toString()
	{

		int i = head;
		String str = "";
		for (int j = 0; i != -1 && j < size; ++j)
		{
			str += " -> " + constants[i] + " : ";

			

			str += ((SolverVariable[])system.container)[variableIds[i]];

			i = nextIndices[i];
		}
		return str;
	}
	
	@Override
	public final int getCurrentSize()
	{
		return size;
	}
	

}
