/*
 * Keys NumberExpressionCache by the literal's numeric value. The HEAD hook returns a cached
 * instance without running parse, and the RETURN hook stores what parse built.
 */
package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.ast.NumberExpression;
import com.bedrockk.molang.parser.MoLangParser;
import com.bedrockk.molang.parser.parselet.NumberParselet;
import com.bedrockk.molang.parser.tokenizer.Token;
import com.dorsalio.deltaclient.bedrock.NumberExpressionCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reuses one NumberExpression instance per numeric literal value across parses.
 */
@Mixin(value = NumberParselet.class, remap = false)
public class NumberParseletMixin {
    @Inject(method = "parse(Lcom/bedrockk/molang/parser/MoLangParser;Lcom/bedrockk/molang/parser/tokenizer/Token;)Lcom/bedrockk/molang/Expression;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void deltaclient$numLookup(MoLangParser parser, Token token, CallbackInfoReturnable<Expression> cir) {
        // Keying on the parsed double means "1", "1.0" and "1.00" share one instance. Token text
        // that Double.parseDouble rejects throws NumberFormatException here, before the original
        // parse runs.
        NumberExpression cached = NumberExpressionCache.get(Double.parseDouble(token.getText()));
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(method = "parse(Lcom/bedrockk/molang/parser/MoLangParser;Lcom/bedrockk/molang/parser/tokenizer/Token;)Lcom/bedrockk/molang/Expression;",
            at = @At("RETURN"), remap = false)
    private void deltaclient$numStore(MoLangParser parser, Token token, CallbackInfoReturnable<Expression> cir) {
        // Only NumberExpression results are stored. On a miss, the token text is converted to a
        // double a second time to form the key.
        if (cir.getReturnValue() instanceof NumberExpression ne) {
            NumberExpressionCache.put(Double.parseDouble(token.getText()), ne);
        }
    }
}
