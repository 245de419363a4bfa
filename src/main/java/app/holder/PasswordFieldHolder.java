/*
 * Binds a labeled password input row with a button that switches the text transformation of the
 * input. Each click flips passwordVisible, installs the matching transformation method and button
 * icon, then moves the cursor to the end. applyTheme paints the row layout from a theme code, and
 * the constructor calls it only after row has been found.
 */
package app.holder;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import theme.ThemeColors;

public final class PasswordFieldHolder {
   public RelativeLayout row;
   public TextView label;
   public EditText input;
   public ImageButton toggleButton;

   public PasswordFieldHolder( Context context, View view, int theme ) {
      this.row = (RelativeLayout) view.findViewById( 2131296835 );
      this.label = (TextView) view.findViewById( 2131296983 );
      this.input = (EditText) view.findViewById( 2131296529 );
      toggleButton = (ImageButton) view.findViewById( 2131296892 );
      toggleButton.setOnClickListener( new View.OnClickListener() {
         @Override
         public void onClick( View view ) {
            // The flag holds the button's state across clicks, and its new value picks which
            // transformation and icon to install.
            passwordVisible ^= true;
            if( passwordVisible ) {
               input.setTransformationMethod(
                  PasswordTransformationMethod.getInstance() );
               toggleButton.setImageResource( 2131624100 );
            } else {
               input.setTransformationMethod(
                  HideReturnsTransformationMethod.getInstance() );
               toggleButton.setImageResource( 2131623984 );
            }

            // keep the cursor at the end after switching the transformation
            Editable editable = input.getText();
            if( editable instanceof Spannable ) {
               // For a six-character entry the cursor lands at index 6, just after the last
               // character.
               Selection.setSelection( editable, editable.length() );
            }
         }
      } );
      // Must follow the row lookup, because applyTheme dereferences row.
      applyTheme( context, theme );
   }

   // theme codes 3001-3004 pick the row background
   public final void applyTheme( Context context, int theme ) {
      switch( theme ) {
         case 3001:
            Object themeColor = ThemeColors.lock;
            // Code 3001 uses a color resource, while codes 3002 to 3004 replace the background
            // with a drawable.
            row.setBackgroundColor( context.getColor( 2131034175 ) );
            break;
         case 3002:
            row.setBackground( context.getDrawable( 2131165284 ) );
            break;
         case 3003:
            row.setBackground( context.getDrawable( 2131165282 ) );
            break;
         case 3004:
            row.setBackground( context.getDrawable( 2131165391 ) );
            break;
         default:
            // Unknown codes keep the inflated background.
            break;
      }
   }

   /**
    * Starts false and changes only in the button listener.
    */
   public boolean passwordVisible = false;
}
