package app.scope

/** The Koin scope a definition resolves its dependencies from. */
typealias ParametersFactory = org.koin.core.scope.Scope
