/*
 * Callback reporting which list position the user selected.
 */
package com.ixvalin.gubang.adapter

interface SelectClickListener {
    fun onSelectClick(position: Int)
}
