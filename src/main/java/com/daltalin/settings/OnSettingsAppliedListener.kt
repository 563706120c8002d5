package com.daltalin.settings

/** Told after a changed setting has been applied to the object. */
interface OnSettingsAppliedListener {
    /**
     * Runs once the change is in effect, so reading the object here sees the new value.
     */
    fun onSettingsApplied()
}
