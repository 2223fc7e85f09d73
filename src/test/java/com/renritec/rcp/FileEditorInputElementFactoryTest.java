/*
 * Round-trips a file editor input through an XML memento: the input's persistable writes its
 * state, and the factory rebuilds from it an input equal to the original.
 */
package com.renritec.rcp;

import static org.junit.Assert.assertEquals;

import org.eclipse.ui.XMLMemento;
import org.junit.Test;

public class FileEditorInputElementFactoryTest {

    @Test
    public void anOpenedFileIsRestoredFromTheSavedWorkbenchState() {
        FileEditorInput input = new FileEditorInput("games/opened.pgn");
        XMLMemento memento = XMLMemento.createWriteRoot("editor");
        input.getPersistable().saveState(memento);
        assertEquals(input, new FileEditorInputElementFactory().createElement(memento));
    }
}
