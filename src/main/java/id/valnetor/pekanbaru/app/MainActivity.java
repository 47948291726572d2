package id.valnetor.pekanbaru.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Launcher Activity; opening the local store here makes its schema exist before first use.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new DBManager(this).createDB();
    }
}
