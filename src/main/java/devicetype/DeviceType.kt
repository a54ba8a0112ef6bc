/*
 * Enumerates the kinds of device.
 */
package devicetype

enum class DeviceType
{
	// Unknown is declared first, so its ordinal is 0.
	Unknown,
	Phone,
	Watch,
	Tablet,
	Notebook;
}
