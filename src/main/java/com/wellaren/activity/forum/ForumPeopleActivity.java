/*
 * An activity with no members, so it shows only an empty window.
 */
package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumPeopleActivity extends AppCompatActivity {
}
