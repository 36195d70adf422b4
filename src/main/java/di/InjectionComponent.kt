package di

import org.koin.core.component.KoinComponent

/** A class that takes its dependencies from the app's Koin container. */
interface InjectionComponent : KoinComponent
