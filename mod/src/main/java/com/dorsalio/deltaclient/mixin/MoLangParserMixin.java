/*
 * Lets MolangCompiler rewrite every expression returned by parseExpression. When compile returns
 * the same object, the parsed expression is kept; when it returns a different one, that result
 * replaces the return value.
 */
package com.dorsalio.deltaclient.mixin;

import com.bedrockk.molang.Expression;
import com.bedrockk.molang.parser.MoLangParser;
import com.dorsalio.deltaclient.molang.MolangCompiler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MoLangParser.class, remap = false)
public class MoLangParserMixin {
    @Inject(method = "parseExpression()Lcom/bedrockk/molang/Expression;", at = @At("RETURN"), cancellable = true)
    private void deltaclient$compile(CallbackInfoReturnable<Expression> cir) {
        Expression parsed = cir.getReturnValue();
        Expression compiled = MolangCompiler.compile(parsed);
        if (compiled != parsed) cir.setReturnValue(compiled);
    }
}
