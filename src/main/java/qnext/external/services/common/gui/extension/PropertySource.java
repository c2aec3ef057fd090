package qnext.external.services.common.gui.extension;

/**
 * A source of the properties extensions follow.
 */
public interface PropertySource {
}
