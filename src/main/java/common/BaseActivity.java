package common;

/** The tools screens' base, under the name they import: the app's common activity base. */
public class BaseActivity extends app.BaseActivity {
}
