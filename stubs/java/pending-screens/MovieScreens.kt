// Placeholder, not a stand-in for outside code: the screen HomeActivity opens, while issue 24 or 25 has not yet
// brought the real one into the build on this branch. Only what HomeActivity calls; it shows nothing. Delete this
// file when the real screen is in the build (the compiler then reports the class twice).
package net.elrorix.android.content.movie.activities

import androidx.appcompat.app.AppCompatActivity

class OpeningActivity : AppCompatActivity()
