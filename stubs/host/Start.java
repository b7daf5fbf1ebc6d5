package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gpu.GpuFrames;
import gpu.ShadowGLES20;

/**
 * The start (stand-in for the device that hosts the app): launches the launcher activity under
 * Robolectric with the stand-ins, or the activity named by the system property start.activity, or
 * hosts the fragment named by start.fragment in a plain activity, draws a few libGDX frames
 * through the GPU stand-in when the screen has a libGDX view, and prints what the screen shows:
 * its visible views with their ids and texts. Run it with
 * mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.activity=class | -Dstart.fragment=class]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20.class)
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "com.dalsatec.anglemeter.ActivityMain");
        String fragment = System.getProperty("start.fragment");
        Gdx.graphics = null;
        Activity activity;
        if (fragment != null) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    Class.forName(fragment).asSubclass(Fragment.class).newInstance()).commitNow();
            activity = host;
            name = fragment;
        } else {
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (Gdx.graphics != null) {
            GpuFrames.surface(720, 1280);
            GpuFrames.draw(8);
            System.out.println("libGDX: 8 frames drawn at "
                    + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
        }
        System.out.println(name + " shows:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                line += " #" + view.getId();
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            line += " hint \"" + ((TextView) view).getHint() + "\"";
        } else if (view.getContentDescription() != null) {
            line += " \"" + view.getContentDescription() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
