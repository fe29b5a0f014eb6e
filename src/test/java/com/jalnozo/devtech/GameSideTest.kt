/*
 * Exercises single classes one at a time under Robolectric: the game text field's key handling,
 * keyboard height reports, the password visibility toggle, the SDK level read by Compat,
 * SuspendAndThrow's rethrow, and z1.
 */
package com.jalnozo.devtech

import android.app.Activity
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.ContextThemeWrapper
import app.compat.Compat
import app.coroutines.SuspendAndThrow
import app.servers.MultiClickListener
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.ralnetix.core.KeyboardHeightPopup
import com.ralnetix.launcher.R
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The classes that belong to the game side or stand alone: each does its job as written. */
@RunWith(RobolectricTestRunner::class)
class GameSideTest {

    @Test
    fun theBackKeyInTheGamesTextFieldGoesToTheGameOtherKeysPass() {
        // The field is built on a running NvEventQueueActivity, which its back key acts on.
        val game = Robolectric.buildActivity(NvEventQueueActivity::class.java).setup().get()
        val field = CustomEditText(game, null)
        // A non-back key before the IME is not consumed and leaves the game running; back is
        // consumed and finishes the game activity.
        assertFalse(field.onKeyPreIme(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
        assertFalse(game.isFinishing)
        assertTrue(field.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(game.isFinishing)
    }

    @Test
    fun keyboardHeightIsTheLargestBottomSeenLessTheCurrentOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val popup = KeyboardHeightPopup(activity)
        val heights = ArrayList<Int>()
        popup.heightListener = object : KeyboardHeightPopup.KeyboardListener {
            override fun onHeightChanged(orientation: Int, height: Int) { heights.add(height) }
            override fun OnInputTextChanged(s: String) {}
            override fun OnInputEnd(s: String) {}
        }
        // Without the keyboard, with it (the frame ends 240 px higher), then turned to landscape.
        for (qualifiers in listOf("w360dp-h640dp", "w360dp-h400dp", "w640dp-h360dp")) {
            // Each qualifier change resizes the frame, and onGlobalLayout is called by hand to
            // report the new height.
            RuntimeEnvironment.setQualifiers(qualifiers)
            popup.onGlobalLayout()
        }
        // Portrait without the keyboard reports 0 and with it 240; landscape reports 0, so the
        // largest portrait bottom is not used after the turn.
        assertEquals(listOf(0, 240, 0), heights)
    }

    @Test
    fun thePasswordToggleSwitchesVisibilityAndKeepsTheCaret() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Launcher)
        val layout = TextInputLayout(context)
        val edit = TextInputEditText(context)
        layout.addView(edit)
        edit.setText("secret")
        edit.setSelection(3)
        // With mode 1 the listener acts on the EditText inside the given layout, not on the view
        // that was clicked.
        val toggle = MultiClickListener(1, layout)
        toggle.onClick(View(context))
        // The text starts shown, so the first click hides it and the second clears the
        // transformation; the caret stays at 3 each time.
        assertTrue(edit.transformationMethod is PasswordTransformationMethod)
        assertEquals(3, edit.selectionEnd)
        toggle.onClick(View(context))
        assertNull(edit.transformationMethod)
        assertEquals(3, edit.selectionEnd)
    }

    @Test
    fun sdkIntIsReadFromTheRunningPlatform() {
        assertEquals(android.os.Build.VERSION.SDK_INT, Compat.SdkInt.sdkInt)
    }

    @Test
    fun suspendAndThrowThrowsAfterResumingOnTheCallersDispatcher() = runBlocking {
        val caller = Thread.currentThread()
        val error = IOException("boom")
        try {
            // The exception comes back as the same instance, unwrapped, and on the runBlocking
            // thread, so the throw happens after the coroutine has resumed there.
            SuspendAndThrow.suspendAndThrow(error)
            fail("it throws")
        } catch (e: IOException) {
            assertSame(error, e)
            assertSame(caller, Thread.currentThread())
        }
    }

    @Test
    fun collectionsAreCopiedToArrays() {
        assertTrue(z1.a(listOf(1, 2, 3)).contentEquals(arrayOf(1, 2, 3)))
        assertSame(z1.a, z1.a(emptyList<Int>()))
        val big = arrayOfNulls<Any>(5)
        assertSame(big, z1.b(listOf("a", "b"), big))
        assertEquals(listOf("a", "b", null), big.take(3))
        @Suppress("UNCHECKED_CAST")
        val small = arrayOfNulls<String>(1) as Array<Any?>
        val copy: Array<Any?> = z1.b(listOf("a", "b"), small)
        assertEquals(listOf("a", "b"), copy.toList())
        assertEquals(String::class.java, copy.javaClass.componentType)
    }
}
