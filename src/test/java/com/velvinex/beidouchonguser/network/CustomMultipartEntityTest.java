/*
 * Checks that CustomMultipartEntity reports upload progress as a running count of bytes written.
 * The entity holds a text part, a 30 000-byte file part and a part written one byte at a time. The
 * count must rise strictly and end at a content length equal to the bytes written. A second write
 * must start counting again from zero.
 */
package com.velvinex.beidouchonguser.network;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.content.AbstractContentBody;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CustomMultipartEntityTest {

    /** A part that its writer sends one byte at a time. */
    private static class ByteByByteBody extends AbstractContentBody {
        private final byte[] data;

        ByteByByteBody(byte[] data) {
            super(ContentType.APPLICATION_OCTET_STREAM);
            this.data = data;
        }

        /**
         * Single-byte writes make the entity count bytes passed through write(int), as well as
         * bytes passed through array writes.
         */
        @Override
        public void writeTo(OutputStream out) throws IOException {
            for (byte b : data) out.write(b);
        }

        @Override
        public String getFilename() {
            return "sign.bin";
        }

        @Override
        public String getTransferEncoding() {
            return MIME.ENC_BINARY;
        }

        /**
         * A known length keeps the whole entity's getContentLength defined, and the first
         * assertion compares that length with the bytes written.
         */
        @Override
        public long getContentLength() {
            return data.length;
        }
    }

    @Test
    public void reportsARunningCountOfEveryByteWrittenEndingAtTheContentLength() throws IOException {
        List<Long> reports = new ArrayList<>();
        // reports::add records every progress value the entity reports, in the order it reports
        // them.
        CustomMultipartEntity entity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                StandardCharsets.UTF_8, reports::add);
        entity.addPart("nickname", new StringBody("乘客", ContentType.create("text/plain", StandardCharsets.UTF_8)));
        entity.addPart("avatar", new ByteArrayBody(new byte[30_000], ContentType.create("image/png"), "avatar.png"));
        entity.addPart("sign", new ByteByByteBody(new byte[]{1, 2, 3}));

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        entity.writeTo(body);
        // The content length must equal the bytes actually written, so a last report equal to it
        // shows no byte was missed or counted twice.
        assertEquals(entity.getContentLength(), body.size());
        assertEquals(body.size(), (long) reports.get(reports.size() - 1));
        // Strictly rising means each report follows at least one new byte.
        for (int i = 1; i < reports.size(); i++) assertTrue(reports.get(i) > reports.get(i - 1));

        // a retried upload counts from the start again
        reports.clear();
        entity.writeTo(new ByteArrayOutputStream());
        // The count is reset rather than continued from the first write, so even the first report
        // is below the total.
        assertTrue(reports.get(0) < body.size());
        assertEquals(body.size(), (long) reports.get(reports.size() - 1));
    }
}
