/*
 * Reports exceptions to Raygun, with overloads that take tags, custom data, or both, and sets the
 * reporting user.
 */
package com.solmelia.eru.services

interface RayGunService
{
    fun initialize()
    fun sendException(exception: Throwable)
    fun sendException(exception: Throwable, customData: Map<String, String>)
    fun sendException(exception: Throwable, tags: List<String>)
    fun sendException(exception: Throwable, tags: List<String>, customData: Map<String, String>)
    fun setUser(user: String)
}
