/*
 * Holds an immutable triple of two DataCharacter values and a FinderPattern, with equality and
 * hashing that accept nulls. equals and hashCode compare and combine all three fields through
 * objectsEqual and hashOrZero, so equal triples get equal hashes.
 */
package util.triple;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

public final class ValueTriple {

   public final DataCharacter first;
   public final DataCharacter second;
   public final FinderPattern third;

   public ValueTriple( DataCharacter first, DataCharacter second, FinderPattern third ) {
      this.first = first;
      this.second = second;
      this.third = third;
   }

   @Override
   public final boolean equals( Object o ) {
      if( !(o instanceof ValueTriple) ) {
         return false;
      }
      ValueTriple p = (ValueTriple) o;
      // Two triples are equal only when each field pair is both null or equal.
      return objectsEqual( first, p.first ) && objectsEqual( second, p.second ) &&
             objectsEqual( third, p.third );
   }

   @Override
   public final String toString() {
      // The finder pattern is printed by its value, or as null.
      return "[ " + first + " , " + second + " : " +
             ((third == null) ? "null" : third.getValue()) + " ]";
   }

   public static boolean objectsEqual( Object a, Object b ) {
      return a == null ? b == null : a.equals( b );
   }

   public static int hashOrZero( Object o ) {
      return o == null ? 0 : o.hashCode();
   }

   @Override
   public final int hashCode() {
      // XOR of the three hashes, where a null field counts as 0, so a triple of three nulls hashes
      // to 0.
      return hashOrZero( first ) ^ hashOrZero( second ) ^ hashOrZero( third );
   }
}
