/*
 * Abstract fragment base built on AndroidX Fragment that adds no members of its own.
 */
package com.dalnenex.inkworks.ui.base.fragment

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
