// Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7), which the crop
// screen of uCrop 2.2.0 (com.yalantis.ucrop.UCropActivity) extends. This AndroidX build can't carry the old
// support library, so its crop screen is not run here: the stand-in only lets UCrop name that activity
// when it starts it (a test hands back the crop result as the screen would).
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
