/*
 * Enumerates the roles a person can hold in a show, from on-screen parts to crew work.
 */
package de.melvono.cyreno.core.enums;

/** Describes the different enums for show persons.
 */
public enum CFShowPersonTypes {
    /**
     * Unknown comes first and so has ordinal 0; inserting constants shifts every later ordinal.
     */
    Unknown, Actor, ActorVoice, Anchor, Animator, Assistent, Camera, CameraAssistant,
    Casting, Choreography, Commentary, Conductor, Constructions, Costumes, Cut, Direction,
    DirectionAssistant, Distribution, Effects, Equipment, Function, Guest, Interpreter,
    MakeUp, Music, Narrator, Presentation, Producer, Production, Reporter, ScenesStunt, Script,
    Songs, Sound, Switcher, Synchronisation, TranslationSynchronous;
}
