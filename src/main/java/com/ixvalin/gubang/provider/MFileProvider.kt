/*
 * Declares a FileProvider subclass that adds no behaviour of its own.
 */
package com.ixvalin.gubang.provider

import android.support.v4.content.FileProvider

class MFileProvider : FileProvider()
