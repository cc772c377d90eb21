// Stand-in for the old support library's android.support.v7.app.AppCompatActivity (appcompat-v7, not
// served by any registry here; the app itself uses AndroidX): only so that uCrop 2.2.0, whose crop
// screen UCropActivity extends it, can name that screen when UCrop.start builds its intent. The crop
// screen itself does not run on it.
package android.support.v7.app;

public class AppCompatActivity extends android.app.Activity {
}
