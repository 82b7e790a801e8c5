package base;

/** The inventory search's base: the app's common activity base. */
public class BaseActivity extends app.BaseActivity {
}
