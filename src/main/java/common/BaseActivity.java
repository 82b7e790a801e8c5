package common;

import java.math.BigDecimal;

/** The tools screens' base: the app's common activity base with the calculator's rounding. */
public class BaseActivity extends app.BaseActivity {

    /** Rounds half up to two decimals. */
    public double roundTwoDecimals(double d) {
        return new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
