/*
 * Holds text views for a record's id, host, alias, creation time and expiry time, and bindInfo
 * fills them from a JSON object. Each time field may arrive as a ready-made string or as a number.
 * A number is cast to Long, taken as milliseconds since the epoch and formatted with the pattern
 * yyyy-MM-dd HH:mm:ss.
 */
package app.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfoHolder {
   public TextView idText;
   public TextView hostText;
   public TextView aliasText;
   public TextView createText;
   public TextView expireText;

   public ImageView iconView;

   public View divider;

   public final void bindInfo( JSONObject info ) {
      // getString throws JSONException for a missing key, and the catch then ends binding. For
      // example, without "alias" the id and host are set, but alias and both times keep their old
      // text.
      try {
         idText.setText( info.getString( "id" ) );
         hostText.setText( info.getString( "host" ) );
         aliasText.setText( info.getString( "alias" ) );
         Object time = info.opt( "create_time" );
         if( time.getClass().equals( String.class ) ) {
            createText.setText( (String) time );
         } else {
            Date date = new Date( (Long) time );
            createText.setText( l_2.y0( date, "yyyy-MM-dd HH:mm:ss" ) );
         }
         time = info.opt( "expire_time" );
         if( time.getClass().equals( String.class ) ) {
            expireText.setText( (String) time );
         } else {
            Date date = new Date( (Long) time );
            expireText.setText( l_2.y0( date, "yyyy-MM-dd HH:mm:ss" ) );
         }
      } catch( JSONException e ) {
         e.printStackTrace();
      }
   }

   public DeviceInfoHolder( View view ) {
      this.expireText = (TextView) view.findViewById( 2131297028 );
      this.createText = (TextView) view.findViewById( 2131297053 );
      this.idText = (TextView) view.findViewById( 2131297031 );
      this.hostText = (TextView) view.findViewById( 2131297036 );
      this.aliasText = (TextView) view.findViewById( 2131297039 );
      this.iconView = (ImageView) view.findViewById( 2131296620 );
      this.divider = view.findViewById( 2131296365 );
   }
}
