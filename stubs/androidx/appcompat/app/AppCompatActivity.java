package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the compatibility activity: a plain activity that can host fragments.
 */
public class AppCompatActivity extends FragmentActivity {
}
