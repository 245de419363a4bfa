package app.holder;

import android.view.View;
import android.widget.Button;

/**
 * Caches the row's only button, looked up once at construction.
 */
public final class ButtonHolder {
   public Button actionButton;

   public ButtonHolder( View view ) {
      this.actionButton = (Button) view.findViewById( 2131296370 );
   }
}
