/*
 * A person screen whose header first shows the name passed in the intent and then fills in from
 * the content service. The request path is content/people/ followed by the personId extra. The
 * Person result goes to the header's setInfo. A failed request is ignored, so the header keeps
 * just the name.
 */
package net.elrorix.android.content.movie.activities

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import lat.fandango.framework.app.common.view.activity.FandangoActivity
import lat.fandango.framework.content.movie.view.performer.PersonHeaderLayout
import net.elrorix.android.R
import unnamed.ActivityStyler
import unnamed.ContentRepository
import unnamed.HttpRequest
import unnamed.Person
import unnamed.RequestError

/** A person's page: the header with their picture, name and birthday (extras personId and personName). */
class PersonActivity : FandangoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStyler.apply(this, false)
        setContentView(R.layout.activity_person)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val header = findViewById<PersonHeaderLayout>(R.id.personHeaderLayout)
        // The name comes from the extra before any request is made, so the header shows it at once
        // and still has it if the request fails.
        header.setPersonName(intent.getStringExtra("personName"))
        ContentRepository(this).get("content/people/" + intent.getStringExtra("personId"), Person::class.java,
            object : HttpRequest.Callback<Person> {
                override fun onSuccess(result: Person) = header.setInfo(result)
                // Errors are dropped without a message; the screen stays usable with only the name
                // shown.
                override fun onError(error: RequestError) = Unit
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
