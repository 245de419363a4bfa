/*
 * Carries named Bundles alongside a view's parent saved state through a Parcel. writeToParcel
 * writes the parent state, then the entry count, all keys as a string array and all values as a
 * typed Bundle array. The Parcel constructor reads these back in the same order and pairs keys
 * with values by index into a new map. CREATOR rebuilds instances, passing on a class loader when
 * it gets one.
 */
package state.saved;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

import util.StringBuilders;

public final class ExtendableSavedState extends AbsSavedState {

   /**
    * Maps a key to a Bundle. It is empty for a state built from a parent state, and callers fill
    * it before the state is written.
    */
   public final SimpleArrayMap<String, Bundle> states;


   @Override
   public final void writeToParcel( Parcel out, int flags ) {
      super.writeToParcel( out, flags );

      // The count goes first, so the reader can size its arrays before reading them.
      int size = states.size();
      out.writeInt( size );

      String[] keys = new String[size];
      Bundle[] values = new Bundle[size];
      // Keys and values are copied at the same index, which keeps each pair aligned for the
      // reader.
      for( int i = 0; i < size; i++ ) {
         keys[i] = states.keyAt( i );
         values[i] = states.valueAt( i );
      }

      out.writeStringArray( keys );
      out.writeTypedArray( values, 0 );
   }

   public ExtendableSavedState( Parcelable superState ) {
      super( superState );
      states = new SimpleArrayMap<>();
   }

   public ExtendableSavedState( Parcel source, ClassLoader loader ) {
      super( source, loader );
      // A count of 0 gives empty arrays and an empty map.
      int size = source.readInt();

      String[] keys = new String[size];
      // readStringArray fills the given array, so its length must match the count that was
      // written.
      source.readStringArray( keys );
      Bundle[] values = new Bundle[size];
      source.readTypedArray( values, Bundle.CREATOR );

      states = new SimpleArrayMap<>( size );
      for( int i = 0; i < size; i++ ) {
         states.put( keys[i], values[i] );
      }
   }



   public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
         @Override
         public final ExtendableSavedState createFromParcel( Parcel in,
                                                             ClassLoader loader ) {
            return new ExtendableSavedState( in, loader );
         }

         @Override
         public final ExtendableSavedState createFromParcel( Parcel in ) {
            // Without a class loader, null is passed on to the constructor.
            return new ExtendableSavedState( in, null );
         }

         @Override
         public final ExtendableSavedState[] newArray( int size ) {
            return new ExtendableSavedState[size];
         }
      };

   @Override
   public final String toString() {
      // Output looks like ExtendableSavedState{1a2b3c states={...}}, with the identity hash in
      // hex.
      StringBuilder builder = StringBuilders.builderOf( "ExtendableSavedState{" );
      builder.append( Integer.toHexString( System.identityHashCode( this ) ) )
             .append( " states=" ).append( states );
      builder.append( "}" );
      return builder.toString();
   }

}
