package pl.obrilin.printer;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pl.obrilin.printer.stubs.StandInPrinter;

/** Each test starts on a phone with the stand-in printer paired and registered as the printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInPrinter.class)
public abstract class PairedPhone {
    /**
     * A fresh folder for each test's image and PDF files, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;

    @Before
    public void pairPrinter() {
        app = RuntimeEnvironment.getApplication();
        // JUnit runs this before any subclass @Before, so subclasses can change or remove the
        // registration.
        StandInPrinter.pairAndRegister(app);
    }
}
