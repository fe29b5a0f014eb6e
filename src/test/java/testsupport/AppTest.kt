/*
 * Hooks Screens' process reset before every test and its activity teardown after it.
 */
package testsupport

import org.junit.After
import org.junit.Before

/** Each test starts as a new process would and ends its activity. */
abstract class AppTest {
    @Before
    fun freshProcess() = Screens.freshProcess()

    @After
    fun closeActivity() = Screens.close()
}
