/*
 * Formats the message reported when the old configuration model lacks an entity.
 */
package com._1c.dmf.v8.converters.entities;

public interface IMessagesList {
    IMessagesList Messages = entity -> String.format("Old configuration model does not contain entity \"%s\"", entity);

    String old_configuration_model_does_not_contain_entity(Object entity);
}
