/*
 * Checks the ATF handlers that turn XML elements into spans and spans back into elements. A
 * handler is found by the element tag it owns. Its parse reads the element's attributes into a
 * span, and its write builds an element from a span. A wrong tag or an unknown attribute value
 * ends in IllegalArgumentException.
 */
package com.daltalin.text.format.atf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltalin.text.Alignment;
import com.daltalin.text.TextDirection;
import com.daltalin.text.span.BoldSpan;
import com.daltalin.text.span.ColorSpan;
import com.daltalin.text.span.SizeSpan;
import com.daltalin.text.span.Span;
import com.daltalin.text.span.TextDirectionSpan;
import com.daltalin.utils.Unit;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import unnamed.AlignmentSpan;

public class AtfSpanHandlerTest {
    /**
     * Parses the string as UTF-8 into a DOM document with the default JDK builder.
     */
    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Searches the handler enum for the one whose tag equals the element name. An unknown tag
     * fails the test.
     */
    private static AtfSpanHandler handlerFor(String tag) {
        for (AtfSpanHandler handler : AtfSpanHandler.values()) {
            if (handler.getTag().equals(tag)) return handler;
        }
        throw new AssertionError(tag);
    }

    @Test
    public void readsSpansFromXml() throws Exception {
        // The children have no whitespace between them, so every child node is an Element and the
        // cast below holds.
        Document doc = parse("<Text><Bold/><Color color=\"ffff0000\"/><Size size=\"12.5\" unit=\"sp\"/>"
                + "<Alignment alignment=\"center\"/><TextDirection direction=\"rtl\"/></Text>");
        List<Span> spans = new ArrayList<>();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            spans.add(handlerFor(n.getNodeName()).parse((Element) n));
        }
        assertTrue(spans.get(0) instanceof BoldSpan);
        // The attribute's eight hex digits read straight into the int 0xffff0000.
        assertEquals(0xffff0000, ((ColorSpan) spans.get(1)).getColor());
        assertEquals(12.5f, ((SizeSpan) spans.get(2)).getSize(), 0f);
        assertEquals(Unit.SP, ((SizeSpan) spans.get(2)).getUnit());
        assertEquals(Alignment.CENTER, ((AlignmentSpan) spans.get(3)).getAlignment());
        assertEquals(TextDirection.RIGHT_TO_LEFT, ((TextDirectionSpan) spans.get(4)).getDirection());
    }

    @Test
    public void writtenSpansReadBack() throws Exception {
        Document doc = parse("<Text/>");
        // 0x80123456 has its top bit set, so it is a negative int; the round trip shows that the
        // sign survives.
        Element color = AtfSpanHandler.ColorHandler.write(doc, new ColorSpan(0x80123456));
        assertEquals(0x80123456, ((ColorSpan) AtfSpanHandler.ColorHandler.parse(color)).getColor());
        Element size = AtfSpanHandler.SizeHandler.write(doc, new SizeSpan(3f, Unit.MM));
        // The unit is written as its lower-case name and parses back to the same Unit.
        assertEquals("mm", size.getAttribute("unit"));
        assertEquals(Unit.MM, ((SizeSpan) AtfSpanHandler.SizeHandler.parse(size)).getUnit());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnotherHandlersElement() throws Exception {
        AtfSpanHandler.BoldHandler.parse(parse("<Italic/>").getDocumentElement());
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesAnUnknownDirection() throws Exception {
        AtfSpanHandler.DirectionHandler.parse(parse("<TextDirection direction=\"up\"/>").getDocumentElement());
    }
}
