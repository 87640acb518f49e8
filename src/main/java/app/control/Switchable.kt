package app.control

/**
 * Defines an object that can be switched on or off
 */
interface Switchable
{
    /**
     * Indicates whether this object is currently on.
     * `true` means that it *is* on, while `false` means that it is *off*
     */
    val isOn: Boolean

    /**
     * Turns this object off.
     */
    fun turnOff()
}
