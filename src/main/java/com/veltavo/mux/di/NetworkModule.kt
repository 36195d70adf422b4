/*
 * Fills the module from DiModules by building Koin bean definitions directly instead of through
 * the DSL. The interceptors, logger, display info and connectivity parts are singletons. The
 * sender, repository, Retrofit service and HTTP client are factories rebuilt on each lookup,
 * resolved in the chain sender to repository to service to client to interceptors.
 */
package com.veltavo.mux.di

import com.veltavo.mux.network.APIService
import com.veltavo.mux.network.ApiRepository
import com.veltavo.mux.network.HeaderInterceptor
import com.veltavo.mux.network.MuxNetworkSender
import com.veltavo.mux.utils.DisplayInfo
import com.veltavo.mux.utils.connectivity.ConnectivityChecker
import com.veltavo.mux.utils.connectivity.ConnectivityManagerWrapper
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope
import kotlin.reflect.KClass
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The helpers below use Koin members marked KoinInternalApi, so the opt-in is required.
 */
@OptIn(KoinInternalApi::class)
object NetworkModule : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        with(module) {
            // Registration order does not matter, because dependencies are looked up only when an
            // instance is first built.
            registerSingle(HeaderInterceptor::class, InterceptorFactory)
            registerSingle(HttpLoggingInterceptor.Logger::class, LogSinkFactory)
            registerSingle(HttpLoggingInterceptor::class, LoggingInterceptorFactory)
            registerFactory(ApiRepository::class, RequestRepositoryFactory)
            registerFactory(MuxNetworkSender::class, ClientFactory)
            registerFactory(MuxNetworkSender.UriFactory::class, ClientConfigFactory)
            registerFactory(MuxNetworkSender.RequestBodyFactory::class, ClientSettingsFactory)
            registerFactory(OkHttpClient::class, OkHttpClientFactory)
            registerFactory(APIService::class, ApiServiceFactory)
            registerSingle(DisplayInfo::class, UtilsFactory)
            registerSingle(ConnectivityManagerWrapper::class, ConnectivityMonitorFactory)
            registerSingle(ConnectivityChecker::class, ConnectivityFactory)
        }
    }

    // Root-scope definition that builds a new instance on every request
    private fun <T> Module.registerFactory(
        type: KClass<*>,
        definition: (Scope, ParametersHolder) -> T
    ): Pair<Module, FactoryInstanceFactory<T>> {
        // "_root_" places the definition in Koin's root scope. It has no name qualifier and no
        // secondary types, so it is found only by its exact registered type.
        val instanceFactory = FactoryInstanceFactory(
            BeanDefinition(StringQualifier("_root_"), type, null, definition, Kind.Factory, emptyList())
        )
        // Indexes only the primary type, so asking for NetworkStatus directly instead of
        // ConnectivityChecker would find nothing.
        indexPrimaryType(instanceFactory)
        return Pair(this, instanceFactory)
    }

    // Root-scope definition holding one shared instance
    private fun <T> Module.registerSingle(
        type: KClass<*>,
        definition: (Scope, ParametersHolder) -> T
    ): Pair<Module, SingleInstanceFactory<T>> {
        val instanceFactory = SingleInstanceFactory(
            BeanDefinition(StringQualifier("_root_"), type, null, definition, Kind.Singleton, emptyList())
        )
        indexPrimaryType(instanceFactory)
        // Reads the module's internal eager flag. DiModules passes false, so no singleton is
        // queued for creation at start.
        if (@Suppress("INVISIBLE_REFERENCE") _createdAtStart) {
            prepareForCreationAtStart(instanceFactory)
        }
        return Pair(this, instanceFactory)
    }
}
