/*
 * Handles a choice from a list dialog by setting the owner's alarm mode store to the chosen
 * display name. It then sends the store's XML form to the owner's device as a PUT request on the
 * IR cut filter image resource.
 */
package device.control;

import com.welteren.gcd10000.core.global.DevicesManage;

import app.dialog.ListDialog;

import java.util.List;

import app.device.Chapter;

public final class IrCutFilterSelector implements ListDialog.ItemSelectedCallback {
   public final List items;
   public final Chapter owner;

   public IrCutFilterSelector(Chapter owner, List items) {
      this.owner = owner;
      this.items = items;
   }

   @Override
   public final void onItemSelected(int position) {
      // The position must index items, and the item there must be a String.
      this.owner.book.alarmModeStore.setModeByDisplayName((String) this.items.get(position));
      // The request line is followed by a blank line and then the XML body.
      String request = "PUT /Images/1/IrCutFilter\r\n\r\n" + this.owner.book.alarmModeStore.toXml();
      DevicesManage.getInstance().cmd902(this.owner.book.deviceId, request, "");
   }
}
