package androidx.appcompat.app;

/**
 * Stand-in for the compatibility activity under its short name.
 */
public class c extends AppCompatActivity {
}
