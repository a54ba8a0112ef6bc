package app.battery

/**
 * A forecast of the battery's rate, readings and time some hours ahead.
 */
interface ForecastState {
    fun hours(): Int
    fun rate(): Double
    fun estimatedTime(): String?
    fun temperature(): Float
    fun minTemperature(): Float
    fun maxTemperature(): Float
    fun voltage(): Int
    fun minVoltage(): Int
    fun maxVoltage(): Int
}
