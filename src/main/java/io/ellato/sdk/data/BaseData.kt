/*
 * Empty open base class that the data types here extend.
 */
package io.ellato.sdk.data

open class BaseData()
