/*
 * Pairs a file path with a millisecond time and makes such pairs sortable by that time alone,
 * earliest first.
 */
package com.welteren.gcd10000.core.entity;

public class TsNode implements Comparable<TsNode>
{

    public String filePath;

    public long timeMills;

    public TsNode(String filePath, long timeMills)
    {
        this.filePath = filePath;
        this.timeMills = timeMills;
    }

    @Override
    public String toString()
    {
        return "TsNode{" +
                "filePath='" + filePath + '\'' +
                ", timeMills=" + timeMills +
                '}';
    }

    @Override
    public int compareTo(TsNode another)
    {
        // Compares instead of subtracting, since a long difference cast to int could overflow; two
        // nodes with equal times compare as 0 whatever their paths.
        return timeMills < another.timeMills ? -1
                : (timeMills > another.timeMills ? 1 : 0);
    }
}
