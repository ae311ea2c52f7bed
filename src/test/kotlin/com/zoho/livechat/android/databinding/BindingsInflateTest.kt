/*
 * Loads every generated binding class by listing its source files, inflates each one and checks
 * each public View field against the id its name maps to. Field names are turned into ids by the
 * camel-case rule view binding uses, so a field whose view carries another id, or whose name maps
 * to no id, fails with the class and field named.
 */
package com.zoho.livechat.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.zoho.livechat.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.lang.reflect.Modifier

/** Every binding class inflates its layout, and each bound field holds the view with its own id. */
@RunWith(RobolectricTestRunner::class)
class BindingsInflateTest {

    /**
     * The path is relative to the working directory, so the test must run from the module's root;
     * list() returns null when the folder is missing and the !! then fails.
     */
    private val bindingClasses = File("src/main/java/com/zoho/livechat/android/databinding").list()!!
        .filter { it.endsWith("Binding.java") }
        .map { Class.forName("com.zoho.livechat.android.databinding." + it.removeSuffix(".java")) }

    /** View binding names a field after its id in camel case: siq_msg_text_layout -> siqMsgTextLayout. */
    private val idsByFieldName = R.id::class.java.fields.associate { id ->
        id.name.replace(Regex("_([a-zA-Z0-9])")) { it.groupValues[1].uppercase() } to id.getInt(null)
    }

    @Test
    fun everyBindingInflatesAndBindsItsViews() {
        // Themed with Theme_Siq, so theme attributes in the layouts resolve while inflating.
        val context = ContextThemeWrapper(
            RuntimeEnvironment.getApplication(),
            R.style.Theme_Siq
        )
        val inflater = LayoutInflater.from(context)
        // A fixed count: adding or removing a binding file changes it and fails here until
        // updated.
        assertEquals(70, bindingClasses.size)
        for (type in bindingClasses) {
            // View binding generates inflate(LayoutInflater, ViewGroup) for layouts whose root is
            // a merge tag; those need a parent to inflate into.
            val withParent = type.methods.firstOrNull {
                it.name == "inflate" && it.parameterTypes.contentEquals(arrayOf(LayoutInflater::class.java, ViewGroup::class.java))
            }
            val binding = if (withParent != null) {
                withParent.invoke(null, inflater, FrameLayout(context))
            } else {
                type.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
            }
            // Only public fields of a View type are checked.
            val fields = type.declaredFields.filter {
                Modifier.isPublic(it.modifiers) && View::class.java.isAssignableFrom(it.type)
            }
            // A binding with no such field would pass the loop unchecked, so it fails here.
            assertTrue(type.simpleName, fields.isNotEmpty())
            for (field in fields) {
                val view = field.get(binding) as View
                // A field name with no matching id looks up null, which never equals the view's
                // id.
                assertEquals("${type.simpleName}.${field.name}", idsByFieldName[field.name], view.id)
            }
        }
    }
}
