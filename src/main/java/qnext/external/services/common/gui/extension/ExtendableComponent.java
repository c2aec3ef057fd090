package qnext.external.services.common.gui.extension;

/**
 * A component that takes extensions.
 */
public interface ExtendableComponent {
}
