/*
 * Binds a device detail screen: a preview image, name and id labels, a badge, a privacy toggle and
 * several buttons, all found in the constructor. refresh shows state.privacy on the toggle and
 * loads the stored snapshot file through Glide only when the file exists and privacy is off. A
 * toggle click flips state.privacy and redraws at once. A background thread then saves the device
 * list and, in remote mode, asks the server to modify or add the privacy attribute. It updates
 * privacyConfig only when the reply code is 200.
 */
package app.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

import java.io.File;
import java.util.ArrayList;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.util.DeviceStore;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceDetailHolder {
   public ImageView previewView;
   public TextView nameView;
   public TextView idView;

   public ImageView badgeView;
   public ImageButton toggleButton;

   public Gran_LinearLayoutButton buttonOne;
   public Gran_LinearLayoutButton buttonTwo;
   public Gran_LinearLayoutButton buttonThree;
   public Gran_LinearLayoutButton buttonFour;
   public Gran_LinearLayoutButton buttonFive;
   public ImageButton backButton;

   /**
    * Device shown by this holder. It stays null until a caller assigns it, and both refresh and
    * the toggle listener dereference it.
    */
   public DeviceInfo state = null;
   public Context context;

   public final void refresh() {
      // The toggle's selected state mirrors the privacy flag.
      toggleButton.setSelected( state.privacy );
      // storageKey is used as a file path, and a missing file or privacy turned on falls back to
      // the placeholder below.
      if( new File( state.storageKey ).exists() && !state.privacy ) {
         // The file's modification time serves as the Glide signature, so a snapshot rewritten at
         // the same path replaces the cached image instead of showing the old one.
         ObjectKey key = new ObjectKey( new File( state.storageKey ).lastModified() );
         Glide.with( context ).load( state.storageKey ).signature( key ).fitCenter()
              .into( previewView );
      } else {
         previewView.setImageResource( 2131624004 );
      }
   }

   public DeviceDetailHolder( Context context, View view ) {
      this.context = context;
      this.previewView = (ImageView) view.findViewById( 2131296637 );
      this.nameView = (TextView) view.findViewById( 2131297003 );
      this.idView = (TextView) view.findViewById( 2131297006 );
      this.badgeView = (ImageView) view.findViewById( 2131296649 );
      this.buttonOne = (Gran_LinearLayoutButton) view.findViewById( 2131296428 );
      this.buttonTwo = (Gran_LinearLayoutButton) view.findViewById( 2131296391 );
      this.buttonThree = (Gran_LinearLayoutButton) view.findViewById( 2131296384 );
      this.buttonFour = (Gran_LinearLayoutButton) view.findViewById( 2131296422 );
      this.buttonFive = (Gran_LinearLayoutButton) view.findViewById( 2131296382 );
      this.backButton = (ImageButton) view.findViewById( 2131296390 );
      toggleButton = (ImageButton) view.findViewById( 2131296408 );
      toggleButton.setOnClickListener( new View.OnClickListener() {
         @Override
         public final void onClick( View view ) {
            // The flag flips on the UI thread before the worker starts, and it is not reverted if
            // the save or the server call fails.
            state.privacy ^= true;
            new Thread( new Runnable() {
               @Override
               public final void run() {
                  // newValue and device are read once when the worker starts, and the whole
                  // request uses these values.
                  DeviceManager2 m = DeviceManager.instance.registry;
                  Boolean newValue = state.privacy;
                  DeviceInfo device = state;
                  // store locally, then sync the privacy attribute with the server
                  DeviceStore.saveUserDevices( m.context, false,
                                           new ArrayList<>( m.localDevices.values() ) );
                  // The server is contacted only in remote mode, and otherwise the local save is
                  // the only effect.
                  if( m.remoteMode ) {
                     // With a privacy key already in privacyConfig the modify endpoint is called,
                     // and otherwise the add endpoint.
                     if( device.privacyConfig != null &&
                         device.privacyConfig.has( "privacy" ) ) {
                        String did = device.deviceId;
                        m.refreshToken();
                        // The body carries the device id, the attribute name, the new boolean and
                        // the manager's serial number. A failed put is only logged, and the
                        // request is still sent.
                        JSONObject data = new JSONObject();
                        try {
                           data.put( "did", did );
                           data.put( "attr", "privacy" );
                           data.put( "value", newValue );
                           data.put( "sn", m.serialNumber );
                        } catch( JSONException e ) {
                           e.printStackTrace();
                        }
                        JSONObject json = m.sendJsonRequest(
                           "/api/mgr/lite/v1/safe/device-attribute-modify", true, data );
                        // The value -1 stands for no reply or an unreadable code, so anything
                        // other than 200 leaves privacyConfig as it was.
                        int code = -1;
                        if( json != null ) {
                           try {
                              code = json.getInt( "code" );
                           } catch( JSONException e ) {
                              e.printStackTrace();
                           }
                        }
                        if( code == 200 ) {
                           try {
                              device.privacyConfig.put( "privacy", newValue );
                           } catch( JSONException e ) {
                              e.printStackTrace();
                           }
                        }
                     } else {
                        String did = device.deviceId;
                        m.refreshToken();
                        JSONObject data = new JSONObject();
                        try {
                           data.put( "did", did );
                           data.put( "attr", "privacy" );
                           data.put( "value", newValue );
                           data.put( "sn", m.serialNumber );
                        } catch( JSONException e ) {
                           e.printStackTrace();
                        }
                        JSONObject json = m.sendJsonRequest(
                           "/api/mgr/lite/v1/safe/device-attribute-add", true, data );
                        int code = -1;
                        if( json != null ) {
                           try {
                              code = json.getInt( "code" );
                           } catch( JSONException e ) {
                              e.printStackTrace();
                           }
                        }
                        if( code == 200 ) {
                           // After a first successful add privacyConfig may still be null, so it
                           // is created here. Its new privacy key then sends later toggles down
                           // the modify branch.
                           if( device.privacyConfig == null ) {
                              device.privacyConfig = new JSONObject();
                           }
                           try {
                              device.privacyConfig.put( "privacy", newValue );
                           } catch( JSONException e ) {
                              e.printStackTrace();
                           }
                        }
                     }
                  }

               }
            } ).start();
            // Runs right away with the flipped flag, without waiting for the worker's save or the
            // server reply.
            refresh();
         }
      } );
   }
}
