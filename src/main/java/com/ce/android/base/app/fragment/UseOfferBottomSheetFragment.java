/*
 * Reads the offer code, title and optional barcode format name from the fragment's arguments and
 * shows the title and code as text. It then draws the code as a black-and-white bitmap through
 * ZXing. When there is no code, or encoding throws a WriterException, the barcode image is hidden
 * and only the text remains. The Done button closes the sheet.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Shows a redeemed offer's title and its code, drawn as a barcode in the offer's code format.
 */
public class UseOfferBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Requested pixel width of the barcode. Linear formats are asked for a third of it as height
     * (600 x 200) and 2D formats for a 600 x 600 square.
     */
    private static final int BARCODE_WIDTH = 600;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_use_offer_bottom_sheet, container, false);
        Bundle args = requireArguments();
        String code = args.getString("offer_code");
        ((TextView) view.findViewById(R.id.use_offer_title)).setText(args.getString("message_title"));
        ((TextView) view.findViewById(R.id.use_offer_code)).setText(code);
        ImageView barcode = view.findViewById(R.id.use_offer_barcode);
        if (code != null && !code.isEmpty()) {
            String codeFormat = args.getString("code_format");
            // A missing format name falls back to CODE_128; otherwise the name must match a
            // BarcodeFormat constant exactly, e.g. "QR_CODE".
            BarcodeFormat format = codeFormat == null ? BarcodeFormat.CODE_128 : BarcodeFormat.valueOf(codeFormat);
            try {
                barcode.setImageBitmap(encode(code, format));
            } catch (WriterException e) {
                barcode.setVisibility(View.GONE);
            }
        } else {
            barcode.setVisibility(View.GONE);
        }
        view.findViewById(R.id.use_offer_done).setOnClickListener(v -> dismiss());
        return view;
    }

    private static Bitmap encode(String code, BarcodeFormat format) throws WriterException {
        // These three formats are two-dimensional, so they get a square area instead of a short
        // strip.
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.AZTEC;
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, BARCODE_WIDTH,
                square ? BARCODE_WIDTH : BARCODE_WIDTH / 3);
        // The matrix's own size is used, not BARCODE_WIDTH, because the writer may return a
        // different size than requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill: the module at (x, y) goes to index y * width + x, black when set
                // and white otherwise.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
