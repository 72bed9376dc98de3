/*
 * Abstract activity base built on AppCompatActivity that adds no members of its own.
 */
package com.dalnenex.inkworks.ui.base.activity

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
