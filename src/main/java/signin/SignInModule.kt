/*
 * Koin factory definition, so each injection builds a new SignInPresenter with all four
 * dependencies resolved by get().
 */
package signin

import org.koin.dsl.module

val signInModule = module {
    factory {
        SignInPresenter(
            authRepository = get(),
            driveAccessRepository = get(),
            cloudSyncManager = get(),
            analytics = get()
        )
    }
}
