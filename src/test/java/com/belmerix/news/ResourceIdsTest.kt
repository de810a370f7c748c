/*
 * Checks that the hand-written id tables in app.res hold the same numbers as the generated R
 * classes, so code that uses the tables finds the resources R names.
 */
package com.belmerix.news

import app.res.AppResourceIds
import app.res.DrawableRes
import app.res.ViewIds
import com.belmerix.news.lib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Modifier

class ResourceIdsTest {

    /** Every resource that the generated R holds under a table's name has the table's number. */
    private fun check(table: Class<*>, generated: Class<*>): Int {
        // Only static int fields count, and names that R lacks are skipped. The returned count
        // lets the test fail when no name matched at all.
        var matched = 0
        for (field in table.declaredFields) {
            if (!Modifier.isStatic(field.modifiers) || field.type != Int::class.javaPrimitiveType) continue
            val rField = try {
                generated.getField(field.name)
            } catch (e: NoSuchFieldException) {
                continue
            }
            assertEquals("${generated.simpleName}.${field.name}", field.getInt(null), rField.getInt(null))
            matched++
        }
        return matched
    }

    @Test
    fun generatedIdsEqualTheTables() {
        // A positive count proves each table shares at least one name with R.
        assertTrue(check(AppResourceIds::class.java, R.string::class.java) > 0)
        assertTrue(check(ViewIds::class.java, R.id::class.java) > 0)
        assertTrue(check(DrawableRes::class.java, R.drawable::class.java) > 0)
        // The library's R and app.res.R must also agree on app_name.
        assertEquals(R.string.app_name, app.res.R.string.app_name)
    }
}
