package app.di3

/**
 * Creates empty definition parameters.
 */
fun parametersOf() = DefinitionParameters()
