/*
 * Helpers for kotlinx.serialization that find serializers by KType or KClass and make them
 * nullable when needed. They fall back to a table of basic types and throw the library's
 * SerializationException with its usual messages when a class or a polymorphic subtype has no
 * serializer. The file-wide opt-in lets the class-based lookups with explicit argument lists, and
 * KClass.serializerOrNull, compile.
 */
@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)

package app.res

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import kotlinx.serialization.serializerOrNull
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** The serializer that [module] knows for [type], or null. */
fun serializerByTypeOrNull(module: SerializersModule, type: KType): KSerializer<Any?>? = module.serializerOrNull(type)

/**
 * The Nothing return type lets callers use this call as an expression, for example after an elvis
 * operator.
 */
fun platformSpecificSerializerNotRegistered(kClass: KClass<*>): Nothing =
    throw SerializationException("Serializer for class '${kClass.simpleName}' is not found.")

/**
 * This fails for types whose classifier is not a class, such as a type parameter T inside a
 * generic function.
 */
@Suppress("UNCHECKED_CAST")
fun kClassOf(type: KType): KClass<Any> =
    type.classifier as? KClass<Any> ?: throw IllegalArgumentException("Only KClass supported as classifier, got ${type.classifier}")

/**
 * When isNullable is true, the serializer is wrapped in nullable, which handles null itself before
 * delegating. Otherwise only the type is cast.
 */
@Suppress("UNCHECKED_CAST")
fun withNullability(serializer: KSerializer<*>, isNullable: Boolean): KSerializer<Any?> =
    if (isNullable) (serializer as KSerializer<Any>).nullable as KSerializer<Any?> else serializer as KSerializer<Any?>

/** The serializer of [kClass] that [module] finds, without type arguments. */
fun serializerForClass(module: SerializersModule, kClass: KClass<Any>): KSerializer<Any?> =
    module.serializer(kClass, emptyList(), false)

/** The compiled serializer of a generic [kClass] made from its type arguments' serializers, or null. */
fun serializerForTypeArguments(kClass: KClass<Any>, vararg argumentSerializers: KSerializer<Any?>): KSerializer<Any?>? =
    try {
        // An empty module finds no contextual serializers, only compiled or built-in ones. Any
        // lookup failure becomes null.
        SerializersModule { }.serializer(kClass, argumentSerializers.toList(), false)
    } catch (e: SerializationException) {
        null
    }

/** The serializer that the compiler generated for [kClass], or null. */
fun <T : Any> compiledSerializerImpl(kClass: KClass<T>): KSerializer<T>? = kClass.serializerOrNull()

/**
 * Ten basic types, keyed by Kotlin class. Any other class, collections included, gets null from
 * builtinSerializerOrNull.
 */
private val builtinSerializers: Map<KClass<*>, KSerializer<*>> = mapOf(
    String::class to String.serializer(), Char::class to Char.serializer(), Double::class to Double.serializer(),
    Float::class to Float.serializer(), Long::class to Long.serializer(), Int::class to Int.serializer(),
    Short::class to Short.serializer(), Byte::class to Byte.serializer(), Boolean::class to Boolean.serializer(),
    Unit::class to Unit.serializer()
)

/**
 * Each key maps to its own serializer, so for a found key the cast matches T.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> builtinSerializerOrNull(kClass: KClass<T>): KSerializer<T>? = builtinSerializers[kClass] as KSerializer<T>?

fun throwSubtypeNotRegistered(subClassName: String?, baseClass: KClass<*>): Nothing =
    throw SerializationException(
        "Class '$subClassName' is not registered for polymorphic serialization in the scope of '${baseClass.simpleName}'."
    )
